/*
 * Downloads one stored resource in the background and reports the outcome. onStartCommand looks up
 * the resource for the current credential by the id in the intent, then posts it to a Handler on a
 * private HandlerThread, so downloads run one after another off the main thread in handleMessage.
 * handleMessage holds a partial wake lock while it fetches the file. A photo goes into its cache
 * file; any other resource goes into a credential-scoped cache directory. It then sets the new
 * state on the resource and passes it to sendResultBroadcast and showDownloadNotification.
 * onCreate must run first, because it sets up the repository, context and handler the other
 * methods use.
 */
package com.rentavel.dragonce.network.service;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.app.NotificationCompat;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.content.FileProvider;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Resource;
import com.rentavel.dragonce.notification.NotificationPublisher;

import java.io.File;
import java.sql.SQLException;
import java.util.UUID;

import unnamed.AvatarDownloader;
import unnamed.CacheDirs;
import unnamed.CacheFiles;
import unnamed.CredentialStorage;
import unnamed.FileUtils;
import unnamed.LocalResourceRepository;
import unnamed.AppPreferences;
import unnamed.StringDecoder;

public class ResourceDownloadService extends Service implements Handler.Callback {

    public static final String BROADCAST_ACTION = StringDecoder.decode(new byte[]{});
    public static final String EXTRA_RESOURCE = StringDecoder.decode(new byte[]{});
    public static final String EXTRA_SUCCESS = StringDecoder.decode(new byte[]{});
    public static final String EXTRA_ERROR = StringDecoder.decode(new byte[]{});
    public static final String EXTRA_RESOURCE_ID = StringDecoder.decode(new byte[]{});
    public static final String WAKE_LOCK_TAG = StringDecoder.decode(new byte[]{});

    public LocalResourceRepository resourceRepository;
    public Context context;
    public Handler handler;
    public HandlerThread handlerThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Credential credential = App.getInstance().loadCredential();
        String resourceId = intent.getExtras().getString(EXTRA_RESOURCE_ID);
        Resource resource = null;
        try {
            resource = resourceRepository.findResource(credential.uid,
                    credential.sub,
                    resourceId);
        } catch (SQLException e) {
            e.printStackTrace();
            // START_NOT_STICKY keeps the system from recreating the service with a null intent
            // after killing it, which matters because onStartCommand reads the intent's extras
            // directly.
            return Service.START_NOT_STICKY;
        }
        // The resource travels as obj, which is all handleMessage reads. Because the Handler runs
        // on one HandlerThread, several starts queue up and are downloaded in order.
        Message message = handler.obtainMessage(0, resource);
        handler.sendMessage(message);

        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        LocalBroadcastManager.getInstance(context);
        App.getInstance().loadCredential();
        resourceRepository = LocalResourceRepository.getInstance(context);

        // A dedicated looper thread keeps network and disk work off the main thread, where
        // onStartCommand runs.
        handlerThread = new HandlerThread(StringDecoder.decode(new byte[]{}));
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message message) {
        // The flag defaults to true when the message bundle lacks the key, and it also requires
        // the user's alert preference. It is passed only to the non-photo download call.
        boolean alertsEnabled = message.getData().getBoolean(StringDecoder.decode(new byte[]{}), true)
                && AppPreferences.isAlertsEnabled(context);

        // One random id per download is used for the download call, the cancel, the result
        // notification and the PendingIntent request code, tying them all to this download.
        int notificationId = UUID.randomUUID().hashCode();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        // The lock times out after 600000 ms (10 × 60 × 1000, ten minutes) even if the release
        // below is never reached, which bounds the drain from a hung download.
        wakeLock.acquire(10 * 60 * 1000L);

        Resource resource = (Resource) message.obj;

        Credential credential = App.getInstance().loadCredential();
        // Type 1 marks a photo. It picks cache root 6 instead of 7 and chooses the avatar path
        // over the generic download call.
        boolean isPhoto = resource.type == 1;

        int rootDir = isPhoto ? 6 : 7;
        String cachePath = CacheDirs.resolve(context, rootDir, null,
                credential.sub, credential.uid).toString();

        Exception exception = null;
        try {
            if (isPhoto) {
                // Photos are fetched through the credential-bound request, which supplies id, file
                // name and mime, into the file CacheFiles gives for that request. No local URI is
                // stored for them and no success notification is shown.
                CredentialStorage baseRequest = new CredentialStorage(App.getInstance().loadCredential(), resource.rscId);

                File avatarFile = CacheFiles.getFile(baseRequest);

                AvatarDownloader.downloadAvatar(context,
                        baseRequest.getRscId(),
                        baseRequest.getFileName(),
                        baseRequest.getMime(),
                        avatarFile);
            } else {

                // The returned local URI is kept on the resource so that the repository update
                // below saves where the file landed.
                resource.localFileUri = AvatarDownloader.download(context,
                        resource.rscId, 4, cachePath,
                        resource.filename, resource.filesize,
                        resource.mime,
                        alertsEnabled, notificationId);
                // Clears anything posted under this id during the download before the completion
                // notice reuses the same id.
                NotificationManagerCompat.from(context).cancel(notificationId);

                showDownloadNotification(resource, cachePath, notificationId, true);
            }

            // State 2 is saved to the repository before the broadcast, so a receiver that re-reads
            // the repository sees the finished state.
            resource.downloadState = 2;
            resourceRepository.update(resource);
            sendResultBroadcast(resource, true, null);

        } catch (Exception e) {
            // State 3 is set on the object that goes out in the broadcast but is not written to
            // the repository. A failure notice is shown for photos as well as other files.
            resource.downloadState = 3;
            exception = e;
            showDownloadNotification(resource, cachePath, notificationId, false);

            e.printStackTrace();
            sendResultBroadcast(resource, false, exception);
        }

        wakeLock.release();

        // Returning false tells the Handler the callback did not fully handle the message, so its
        // own handleMessage also runs.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sent through LocalBroadcastManager so only receivers inside this process get it. The error
     * extra is null on success.
     */
    public final void sendResultBroadcast(Resource resource, boolean success, Exception e) {
        Intent result = new Intent(BROADCAST_ACTION);

        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RESOURCE, resource);
        bundle.putBoolean(EXTRA_SUCCESS, success);
        bundle.putSerializable(EXTRA_ERROR, e);

        result.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /**
     * Posts under notificationId, so it replaces any notification already shown with that id.
     */
    public final void showDownloadNotification(Resource resource, String cachePath, int notificationId, boolean success) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationPublisher.applyHighPriorityChannel(context, builder);
        NotificationManagerCompat canceller = NotificationManagerCompat.from(context);

        builder.setSmallIcon(success ? R.drawable.ic_photo_success : R.drawable.ic_photo_fail);

        String titleStringId = success ? App.getInstance().getResourceString(R.string.download_complete) :
                App.getInstance().getResourceString(R.string.download_failed);

        builder.setContentTitle(titleStringId);

        // The file is built from cachePath and the resource's file name, and it is used only for
        // the success content intent.
        File file = FileUtils.getOrCreateFile(cachePath, resource.filename);

        builder.setContentText(resource.filename);

        // On failure no content intent is set, so tapping the notice just dismisses it.
        builder.setAutoCancel(true);

        if (success) {
            // The file is exposed as a content URI from the app's FileProvider, whose authority is
            // the package name plus a fixed suffix, so other apps can open it.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + StringDecoder.decode(new byte[]{}), file);

            String type = FileUtils.getMimeType(context, uri);

            // NEW_TASK is needed to start an activity from a non-activity context. The read grant
            // lets the chosen viewer open the content URI.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setDataAndType(uri, type);

            // With a null title, the chooser uses the system's default heading.
            Intent chooser = Intent.createChooser(intent, null);

            // Using notificationId as the request code keeps each download's PendingIntent
            // separate. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            PendingIntent pi = PendingIntent.getActivity(context, notificationId, chooser, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);
        }

        canceller.notify(notificationId, builder.build());
    }
}
