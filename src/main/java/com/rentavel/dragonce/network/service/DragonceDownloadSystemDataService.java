/*
 * An Android service that fetches system data for one request tag and reports the outcome.
 * onStartCommand reads the tag from the intent extras, falling back to PathType.DEFAULT_TAG, sets
 * the tag's update status to 1 and issues the request with a DataCallback. That callback and its
 * FileSyncTask call back through the static helpers to report progress, completion or error.
 * Completion and error both store a status and progress for the tag and stop the service; only the
 * default tag also gets a local broadcast of the result. Binding is not supported.
 */
package com.rentavel.dragonce.network.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.ApiUrls;
import unnamed.ApiClient2;
import unnamed.HttpRequests;
import unnamed.PathType;
import unnamed.RequestParams;
import unnamed.StringDecoder;
import unnamed.TaskManager;

public class DragonceDownloadSystemDataService extends Service {

    /**
     * The action for every local broadcast this service sends, both results and progress, so a
     * receiver filters on this one value.
     */
    public static final String action = StringDecoder.decode(new byte[]{});

    /**
     * Set to this in onCreate and used as the Context for the singletons and the PathType status
     * calls.
     */
    public DragonceDownloadSystemDataService serviceInstance;

    public ApiClient2 fileStore;
    public TaskManager systemDataDao;
    public String requestTag = StringDecoder.decode(new byte[]{});

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException(StringDecoder.decode(new byte[]{}));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceInstance = this;
        // onCreate runs before onStartCommand, so the file store and DAO exist before any callback
        // can reach them through the static getters.
        fileStore = ApiClient2.getInstance(serviceInstance);
        systemDataDao = TaskManager.getInstance(serviceInstance);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        String requestTag = PathType.DEFAULT_TAG;
        if (bundle != null) {
            requestTag = bundle.getString(StringDecoder.decode(new byte[]{}), PathType.DEFAULT_TAG);
        }
        PathType.setUpdateStatus(serviceInstance, 1, requestTag);
        HttpRequests.getAsyncOnCurrentLooper(this, ApiUrls.SYSTEM_DATA_URL, RequestParams.buildParamsByAction(this, requestTag), new DataCallback(this, requestTag));
        // With START_REDELIVER_INTENT, the system restarts the service with the same intent if the
        // process dies before stopSelf, so the request for that tag is issued again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Records status 2 and progress 0 for the tag, broadcasts failure only for the default tag,
     * then stops the service.
     */
    public final void broadcastError(Exception ex, String requestId) {
        PathType.setUpdateStatus(serviceInstance, 2, requestId);
        PathType.setUpdateProgress(serviceInstance, 0, requestId);
        if (requestId.equals(PathType.DEFAULT_TAG)) {
            broadcastResult(false, ex);
        }

        ex.printStackTrace();
        stopSelf();
    }

    /**
     * Records status 0 and the given count as progress for the tag; FileSyncTask passes
     * payload.finalProgress here.
     */
    public final void broadcastCompletion(int completeCount, String requestId) {
        PathType.setUpdateStatus(serviceInstance, 0, requestId);
        PathType.setUpdateProgress(serviceInstance, completeCount, requestId);
        if (requestId.equals(PathType.DEFAULT_TAG)) {
            broadcastResult(true, null);
        }
        stopSelf();
    }


    /**
     * The extra keys are shared with RBDownloadAppDataService, so one receiver can read both
     * services' broadcasts; the exception is null on success.
     */
    public final void broadcastResult(boolean success, Exception exception) {
        Bundle extras = new Bundle();
        extras.putBoolean(RBDownloadAppDataService.extraSuccess, success);
        extras.putSerializable(RBDownloadAppDataService.extraException, exception);

        Intent intent = new Intent(action).putExtras(extras);
        LocalBroadcastManager.getInstance(serviceInstance).sendBroadcast(intent);
    }

    public final void broadcastProgress(int progress) {
        Bundle extras = new Bundle();
        extras.putBoolean(RBDownloadAppDataService.extraIsProgress, true);
        extras.putInt(RBDownloadAppDataService.extraProgress, progress);

        Intent intent = new Intent(action).putExtras(extras);
        LocalBroadcastManager.getInstance(serviceInstance).sendBroadcast(intent);
    }

    /**
     * These static helpers give DataCallback and FileSyncTask access to the service's members and
     * methods.
     */
    public static void reportProgress(DragonceDownloadSystemDataService s, int i) {
        s.broadcastProgress(i);
    }

    public static void reportCompletion(DragonceDownloadSystemDataService s, int completeCount, String requestTag) {
        s.broadcastCompletion(completeCount, requestTag);
    }

    public static TaskManager getSystemDataDao(DragonceDownloadSystemDataService me) {
        return me.systemDataDao;
    }

    public static ApiClient2 getFileStore(DragonceDownloadSystemDataService me) {
        return me.fileStore;
    }

    public static void reportError(DragonceDownloadSystemDataService s, Exception ex, String requestTag) {
        s.broadcastError(ex, requestTag);
    }

    public static String getRequestTag(DragonceDownloadSystemDataService me) {
        return me.requestTag;
    }

}
