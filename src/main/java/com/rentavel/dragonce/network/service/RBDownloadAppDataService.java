/*
 * An Android service that refreshes one RBApp's data and its per-page files, reporting progress as
 * local broadcasts. onStartCommand takes the app and a request id from the extras, validates them,
 * zeroes the current version times, marks the app updating and saves it, then requests the app
 * data. The callback parses the response into the app. It then either completes the app at once
 * when it has no pages or starts one FileDownloadTask per page name. Each finished page bumps a
 * per-app counter in progressByApp, and broadcastProgress completes the app once that counter
 * reaches the page count.
 */
package com.rentavel.dragonce.network.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.network.exception.ServerStatusException;

import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiCallbacks;
import unnamed.ApiUrls;
import unnamed.AppRepository;
import unnamed.BackgroundTask;
import unnamed.CredentialManager;
import unnamed.ApiClient2;
import unnamed.HttpRequests;
import okhttp3.MultipartBody;
import okhttp3.Request;
import unnamed.RequestParams;
import unnamed.RequestUtils;
import okhttp3.Response;
import unnamed.StringDecoder;

public class RBDownloadAppDataService extends Service {

    /**
     * Substrings checked by isIgnored; a page name containing any of them is counted as done
     * without a request.
     */
    public static final String[] ignoredPatterns = {};
    public static final String broadcastAction = StringDecoder.decode(new byte[]{});
    public static final String extraApp = StringDecoder.decode(new byte[]{});
    public static final String extraRequestId = StringDecoder.decode(new byte[]{});
    public static final String extraSuccess = StringDecoder.decode(new byte[]{});
    public static final String extraProgress = StringDecoder.decode(new byte[]{});
    public static final String extraIsProgress = StringDecoder.decode(new byte[]{});
    public static final String extraException = StringDecoder.decode(new byte[]{});

    public RBDownloadAppDataService serviceInstance;
    public LocalBroadcastManager broadcastManager;
    public ApiClient2 fileStore;
    public AppRepository appDao;
    public CredentialManager downloadDao;
    /**
     * Count of finished pages per app id. Every access synchronizes on the map itself, because
     * executor threads, onResult and broadcastProgress all touch it.
     */
    public final HashMap<String, Integer> progressByApp = new HashMap<>();
    /**
     * The app from the last start intent; onDestroy cancels its updating and saves it.
     */
    public RBApp currentApp;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceInstance = this;
        fileStore = ApiClient2.getInstance(this);
        appDao = AppRepository.getInstance(serviceInstance);
        downloadDao = CredentialManager.getInstance(serviceInstance);
        broadcastManager = LocalBroadcastManager.getInstance(serviceInstance);
    }

    @Override
    public void onDestroy() {
        if (currentApp != null) currentApp.cancelUpdating();
        try {
            appDao.saveApp(currentApp);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * A plain substring match that returns true on the first pattern found anywhere in the name.
     */
    public final boolean isIgnored(final String fileName) {
        for (final String pattern : ignoredPatterns) {
            if (fileName.contains(pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the app's counter to 0 before launching anything, so counts from an earlier run
     * cannot carry over; ignored pages are counted immediately.
     */
    public final void startFileDownloads(final RBApp app, final int requestId) {
        synchronized (progressByApp) {
            progressByApp.put(app.appId, 0);
        }

        for (int i = 0; i < app.allMp.size(); ++i) {
            final String mpName = app.allMp.get(i);
            if (isIgnored(mpName)) {
                synchronized (progressByApp) {
                    progressByApp.put(app.appId, progressByApp.get(app.appId) + 1);
                }
            } else {
                final FileDownloadTask task = new FileDownloadTask(app, mpName, requestId);
                // Tasks run in parallel on BackgroundTask.quadExecutor, so pages can finish in any
                // order; completion depends only on the count.
                task.executeOnExecutor(BackgroundTask.quadExecutor, new Void[0]);
            }
        }
    }

    /**
     * Downloads one page by a signed, authenticated multipart POST. runInBackground returns the
     * body or null, and onResult processes the body and advances the app's count.
     */
    public class FileDownloadTask extends BackgroundTask<Void, Void, String> {

        public RBApp app;
        public String mpName;
        public int requestId;

        public FileDownloadTask(RBApp app, String mpName, int requestId) {
            this.app = app;
            this.mpName = mpName;
            this.requestId = requestId;
        }

        @Override
        public String runInBackground(final Void... param) {
            try {
                // The body carries the session parameters built from the app's environment id, app
                // id and page name.
                final MultipartBody body = RequestUtils.multipartBuilder(RequestParams.buildSessionParams(getServiceInstance(RBDownloadAppDataService.this), app.envId, app.appId, mpName)).build();
                final String url = RequestUtils.buildUrl(ApiUrls.APP_FILES_URL, false);

                // A null URL returns null without calling handleAppFailure, so onResult then does
                // nothing for this page.
                if (url == null) return null;

                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.post(body);
                Request request = builder.build();

                // Failures to sign the request or add the auth header are only printed; the
                // request still goes out as built so far.
                try {
                    request = RequestUtils.signRequest(request, App.getInstance().loadCredential().sub);
                    request = RequestUtils.addAuthHeader(request, App.getInstance().loadCredential().token);
                } catch (Exception e) { e.printStackTrace(); }
                // A non-successful response is reported as a ServerStatusException with the body
                // text and status code. Any thrown exception also goes to handleAppFailure, and
                // returning null keeps onResult from acting.
                final Response response = RequestUtils.getClientFor(ApiUrls.APP_FILES_URL).newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
                else {
                    handleAppFailure(app, new ServerStatusException(response.body().string(), response.code()), requestId);
                    return null;
                }
            } catch (Exception e) {
                handleAppFailure(app, e, requestId);
                return null;
            }
        }

        @Override
        public void onResult(String result) {
            // Null means the task already reported a failure or got no URL.
            if (result == null) return;
            try {
                // Processing and the increment share one lock, so two pages finishing together
                // cannot lose an increment.
                synchronized (getProgressByApp(RBDownloadAppDataService.this)) {
                    getFileStore(RBDownloadAppDataService.this).processPageJson(result, app, mpName, getDownloadDao(RBDownloadAppDataService.this));
                    getProgressByApp(RBDownloadAppDataService.this).put(app.appId, getProgressByApp(RBDownloadAppDataService.this).get(app.appId) + 1);
                }
                // Page progress maps onto 25 to 75; for example, 3 of 6 pages gives 25 + 150/6 =
                // 50. At 6 of 6 it gives 75, and broadcastProgress then sees the count reach the
                // size and completes the app.
                final int progressValue = 25 + ((50 * (getProgressByApp(RBDownloadAppDataService.this).get(app.appId))) / app.allMp.size());
                reportProgress(RBDownloadAppDataService.this, app, progressValue, requestId);
            } catch (Exception e) {
                handleAppFailure(app, e, requestId);
                e.printStackTrace();
            }
        }
    }

    /**
     * Static wrappers let the anonymous callback and the inner task call the service's instance
     * methods.
     */
    public static void reportProgress(RBDownloadAppDataService me, RBApp app, int p, int requestId) {
        me.broadcastProgress(app, p, requestId);
    }

    public static void reportAppComplete(RBDownloadAppDataService me, RBApp app, int reqId) throws SQLException {
        me.markAppComplete(app, reqId);
    }

    /**
     * Logs to the app's data store, cancels updating when an app is present, and broadcasts an
     * unsuccessful result; it does not stop the service.
     */
    public void handleAppFailure(RBApp app, Exception ex, int requestId) {
        App.getInstance().getDataStore().logError(ex);
        if (app != null) app.cancelUpdating();
        broadcastAppResult(app, false, ex, requestId);
        ex.printStackTrace();
    }

    /**
     * Copies lVerTimeS and lVerTimeUs into cVerTimeS and cVerTimeUs, which onStartCommand zeroed,
     * then saves the app and broadcasts success.
     */
    public final void markAppComplete(RBApp app, int requestId) throws SQLException {
        app.finishUpdating();
        app.cVerTimeS = app.lVerTimeS;
        app.cVerTimeUs = app.lVerTimeUs;
        appDao.saveApp(app);

        broadcastAppResult(app, true, null, requestId);
    }

    public static void launchFileDownloads(RBDownloadAppDataService me, RBApp app, int rQID) {
        me.startFileDownloads(app, rQID);
    }

   /*
        Getters
    */
    public static ApiClient2 getFileStore(RBDownloadAppDataService me) {
        return me.fileStore;
    }

    public static CredentialManager getDownloadDao(RBDownloadAppDataService me) {
        return me.downloadDao;
    }

    public static HashMap<String, Integer> getProgressByApp(RBDownloadAppDataService me) {
        return me.progressByApp;
    }

    public static RBDownloadAppDataService getServiceInstance(RBDownloadAppDataService me) {
        return me.serviceInstance;
    }

    public static RBApp getCurrentApp(RBDownloadAppDataService me) {
        return me.currentApp;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException(StringDecoder.decode(new byte[]{}));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, starts no work.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            currentApp = extras.getParcelable(extraApp);
            final RBApp app = currentApp;
            final int requestId = extras.getInt(extraRequestId);
            try {
                // A missing app is thrown so it takes the same handleAppFailure path as other
                // errors, broadcasting with a null app.
                if (currentApp == null) throw new Exception(StringDecoder.decode(new byte[]{}));
                // Validation runs before anything is changed, so if it throws the stored app is
                // never marked as updating.
                downloadDao.validate(currentApp.sub, currentApp.envId, currentApp.appId);
                currentApp.cVerTimeS = 0;
                currentApp.cVerTimeUs = 0;
                currentApp.startUpdating();
                appDao.saveApp(currentApp);

                // The callback uses the final locals app and requestId rather than currentApp, so
                // a later start intent replacing currentApp does not change which app this
                // response updates.
                HttpRequests.getAsyncOnCurrentLooper(serviceInstance, ApiUrls.APP_DATA_URL, RequestParams.buildParamsWithS0(serviceInstance, currentApp.envId, currentApp.appId), new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onFailure(final Exception ex) {
                        handleAppFailure(app, ex, requestId);
                    }

                    @Override
                    public void onSuccess(final Object content) {
                        // 25 marks receipt of the app data; the page downloads then move progress
                        // up to 75.
                        reportProgress(RBDownloadAppDataService.this, app, 25, requestId);
                        final JSONObject result = (JSONObject) content;

                        try {
                            // The response is parsed into a separate RBApp and copied into app, so
                            // the allMp list used below is the one from this response.
                            RBApp appResponseParser = new RBApp(1,
                                    result, app.appId,
                                    app.sub,
                                    app.envId);
                            app.copyFrom(1, appResponseParser);

                            // With no pages, no FileDownloadTask would ever raise the counter, and
                            // the app has no entry in progressByApp. So 50, 75 and completion are
                            // sent here directly.
                            if (app.allMp.size() == 0) {
                                reportProgress(RBDownloadAppDataService.this, app, 50, requestId);
                                reportProgress(RBDownloadAppDataService.this, app, 75, requestId);
                                reportAppComplete(RBDownloadAppDataService.this, app, requestId);
                                return;
                            }

                            launchFileDownloads(RBDownloadAppDataService.this, app, requestId);
                        } catch (final Exception ex) {
                            // Parse and launch errors go through onFailure, and so through
                            // handleAppFailure.
                            onFailure(ex);
                        }
                    }
                });
                // This is sent right after the request is queued, so receivers see 10 before the
                // 25 sent from onSuccess.
                broadcastProgress(currentApp, 10, requestId);
            } catch (Exception e) {
                handleAppFailure(currentApp, e, requestId);
                return START_STICKY;
            }
        }
        return START_STICKY;
    }

    /*
        Broadcast Result
     */
    public final void broadcastAppResult(RBApp app, boolean success, Exception ex, int requestId) {
        Bundle extras = new Bundle();
        extras.putParcelable(extraApp, app);
        extras.putBoolean(extraSuccess, success);
        extras.putInt(extraRequestId, requestId);
        extras.putSerializable(extraException, ex);

        Intent intent = new Intent(RBDownloadAppDataService.broadcastAction).putExtras(extras);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Completion is also detected here: after sending progress, a counter that has reached the
     * page count is reset to 0 and markAppComplete runs. The reset keeps a later progress
     * broadcast for the same app from completing it a second time.
     */
    public final void broadcastProgress(RBApp app, int progress, int requestId) {
        Bundle extras = new Bundle();
        extras.putBoolean(extraIsProgress, true);
        extras.putInt(extraProgress, progress);
        extras.putInt(extraRequestId, requestId);
        extras.putParcelable(extraApp, app);

        Intent intent = new Intent(RBDownloadAppDataService.broadcastAction).putExtras(extras);
        broadcastManager.sendBroadcast(intent);

        synchronized (progressByApp) {
            // The null check matters for apps with no pages: they never get an entry and are
            // completed in onSuccess instead.
            if (progressByApp.get(app.appId) != null && progressByApp.get(app.appId) >= app.allMp.size()) {
                progressByApp.put(app.appId, 0);
                try {
                    markAppComplete(app, requestId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
