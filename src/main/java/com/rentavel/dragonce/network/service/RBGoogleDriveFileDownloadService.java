/*
 * Downloads one file per start command on a background thread and posts a notice when it finishes
 * or fails. onStartCommand hands the intent extras to a new HandlerThread as a Message.
 * DriveMessageHandler resolves a temporary and a final file in the app's download directory, calls
 * AvatarDownloader.downloadFromDrive, renames the result, and posts a notice whose tap opens a
 * chooser for the file. The outer instance field, set in onCreate and read through getInstance,
 * supplies the Context for every call. No download state is saved and no broadcast is sent.
 */
package com.rentavel.dragonce.network.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.notification.NotificationPublisher;

import java.io.File;
import java.util.UUID;

import unnamed.AppDirectories;
import unnamed.FileUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import unnamed.StringDecoder;
import unnamed.AvatarDownloader;

public class RBGoogleDriveFileDownloadService extends Service {
  public Handler handler;
  public HandlerThread handlerThread;
  public RBGoogleDriveFileDownloadService instance;

  public static RBGoogleDriveFileDownloadService getInstance(RBGoogleDriveFileDownloadService service) {
    return service.instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // This thread is not quit here, so its looper keeps running after the message is handled.
    handlerThread = new HandlerThread(StringDecoder.decode(new byte[] {}));
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper(), new DriveMessageHandler());
    if (intent.getExtras() != null) {
      Message message = new Message();
      message.setData(intent.getExtras());
      handler.sendMessage(message);
    }

    // 2 is START_NOT_STICKY, so a killed process does not restart the download.
    return 2;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public class DriveMessageHandler implements Handler.Callback {

    @Override
    public boolean handleMessage(Message message) {
      Bundle data = message.getData();
      // Each extra falls back to a default when absent. An empty url ends the handler before any
      // file or notice is made.
      String url = data.getString(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
      String fileName = data.getString(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
      String originalName = data.getString(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
      String mimeType = data.getString(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
      // The extension is taken from originalName, while fileName forms the base of both file
      // names.
      String extension = FileUtils.getFileExtension(originalName);
      // A random id shared by the downloader call and the final notice, so the final notify
      // replaces any earlier notice with this id.
      int notificationId = UUID.randomUUID().hashCode();

      try {
        if (url.isEmpty()) {
          return false;
        }

        // The file is downloaded under a temporary name and renamed once complete.
        String tempName = fileName + StringDecoder.decode(new byte[] {}) + extension + StringDecoder.decode(new byte[] {});
        // Both files are resolved in the app's download directory before downloading, and the
        // download is written to the temporary one.
        File downloadFile = FileUtils.getOrCreateFile(AppDirectories.getDownloadDir(RBGoogleDriveFileDownloadService.getInstance(RBGoogleDriveFileDownloadService.this)), tempName);
        File targetFile = FileUtils.getOrCreateFile(AppDirectories.getDownloadDir(RBGoogleDriveFileDownloadService.getInstance(RBGoogleDriveFileDownloadService.this)),
            fileName + StringDecoder.decode(new byte[] {}) + extension);
        // The display name falls back to fileName when originalName is empty. An exception from
        // the download goes to the catch block and skips the rename.
        AvatarDownloader.downloadFromDrive(RBGoogleDriveFileDownloadService.getInstance(RBGoogleDriveFileDownloadService.this), downloadFile, true, notificationId,
            url, originalName.isEmpty() ? fileName : originalName);
        // The temporary file is moved to its final name only after a successful download.
        if (targetFile != null) {
          downloadFile.renameTo(targetFile);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(RBGoogleDriveFileDownloadService.getInstance(RBGoogleDriveFileDownloadService.this));
        NotificationPublisher.applyHighPriorityChannel(RBGoogleDriveFileDownloadService.getInstance(RBGoogleDriveFileDownloadService.this), builder);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(RBGoogleDriveFileDownloadService.getInstance(RBGoogleDriveFileDownloadService.this));
        builder.setSmallIcon(R.drawable.ic_photo_success);
        builder.setContentTitle(App.getInstance().getResourceString(R.string.download_complete));
        builder.setContentText(originalName.isEmpty() ? fileName : originalName);
        builder.setAutoCancel(true);
        // The notice opens a chooser for a file URI of the renamed file, typed with the MIME type
        // from the extras. 268435456 is FLAG_ACTIVITY_NEW_TASK and 134217728 is
        // FLAG_UPDATE_CURRENT.
        Uri uri = Uri.fromFile(targetFile != null ? targetFile : downloadFile);
        builder.setContentIntent(PendingIntent.getActivity(RBGoogleDriveFileDownloadService.getInstance(RBGoogleDriveFileDownloadService.this),
            notificationId,
            Intent.createChooser(new Intent("android.intent.action.VIEW").addFlags(268435456)
                .setDataAndType(uri, mimeType), null), 134217728 | PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(notificationId, builder.build());
      } catch (Exception e) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(RBGoogleDriveFileDownloadService.getInstance(RBGoogleDriveFileDownloadService.this));
        NotificationPublisher.applyHighPriorityChannel(RBGoogleDriveFileDownloadService.getInstance(RBGoogleDriveFileDownloadService.this), builder);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(RBGoogleDriveFileDownloadService.getInstance(RBGoogleDriveFileDownloadService.this));
        builder.setSmallIcon(R.drawable.ic_photo_fail);
        builder.setContentTitle(App.getInstance().getResourceString(R.string.download_failed));
        builder.setContentText(!originalName.isEmpty() ? originalName : fileName);
        builder.setAutoCancel(true);
        notificationManager.notify(notificationId, builder.build());
        e.printStackTrace();
      }

      // Returning false lets the Handler's own handleMessage run too, which does nothing for a
      // plain Handler.
      return false;
    }
  }
}
