/*
 * Runs each requested file download on a background thread and reports its progress through a
 * saved download state, local broadcasts and notifications. onStartCommand hands the intent extras
 * to a new HandlerThread as one Message. DownloadMessageHandler reads the download options from
 * that Bundle, picks the file to write, marks the state as started, calls
 * AvatarDownloader.download, then marks it complete or failed. The outer instance field, set in
 * onCreate and read through getInstance, is the Context the handler uses for every call. Previews
 * are written under a suffixed name and renamed afterwards, and server error code 11 also triggers
 * a message-hidden broadcast.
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

import androidx.core.content.FileProvider;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMediaDownloadState;
import com.rentavel.dragonce.network.exception.ServerStatusException;
import com.rentavel.dragonce.notification.NotificationPublisher;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.DownloadStateManager;
import unnamed.FileUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import unnamed.StringDecoder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.AvatarDownloader;

public class RBFileDownloadService extends Service {
  public static final String tag = StringDecoder.decode(new byte[] {});
  public Handler handler;
  public HandlerThread handlerThread;
  /**
   * Set to this service in onCreate, which Android runs before onStartCommand, so the handler
   * thread can read it through getInstance.
   */
  public RBFileDownloadService instance;

  /**
   * Returns the given service's instance field, which is null if read before that service's
   * onCreate has run.
   */
  public static RBFileDownloadService getInstance(RBFileDownloadService service) {
    return service.instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A new HandlerThread and Handler are made on every start command, so each request is handled
    // on its own thread and the fields hold only the latest one.
    handlerThread = new HandlerThread(StringDecoder.decode(new byte[] {}));
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper(), new DownloadMessageHandler());
    // An intent without extras starts a thread but sends it no message, so nothing is downloaded.
    if (intent.getExtras() != null) {
      Message message = new Message();
      message.setData(intent.getExtras());
      handler.sendMessage(message);
    }
    handlerThread.quitSafely();    // the thread ends once its download is handled

    // 2 is START_NOT_STICKY: if the process is killed, Android does not restart the service to
    // redo the download.
    return 2;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public class DownloadMessageHandler implements Handler.Callback {

    @Override
    public boolean handleMessage(Message message) {
      Bundle data = message.getData();
      HashMap headers = (HashMap) data.getSerializable(StringDecoder.decode(new byte[] {}));
      String url = data.getString(StringDecoder.decode(new byte[] {}));
      String fileName = data.getString(StringDecoder.decode(new byte[] {}));
      long totalBytes = data.getLong(StringDecoder.decode(new byte[] {}));
      String directoryPath = data.getString(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
      String broadcastAction = data.getString(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
      // -1 stands for no mail id; the id is added to broadcasts only when it is above zero.
      int mailId = data.getInt(StringDecoder.decode(new byte[] {}), -1);
      // A notification needs both the per-request flag, which defaults to true, and the user's
      // alerts preference.
      boolean showNotification = data.getBoolean(StringDecoder.decode(new byte[] {}), true)
          && AppPreferences.isAlertsEnabled(RBFileDownloadService.getInstance(RBFileDownloadService.this));
      // When false, -1 is passed to the downloader in place of totalBytes.
      boolean totalBytesKnown = data.getBoolean(StringDecoder.decode(new byte[] {}), true);
      CRMediaDownloadState downloadState = (CRMediaDownloadState) data.getSerializable(StringDecoder.decode(new byte[] {}));
      String messageUid = data.getString(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {}));
      boolean isPreview = data.getBoolean(StringDecoder.decode(new byte[] {}), false);
      // The id comes from the current time and falls in the range 0 to 86399; for example
      // 1,000,000 ms gives 1,000,000 % 86400 = 49,600. The same id goes to the downloader and to
      // the final success or failure notice, so that later notify call replaces any earlier notice
      // with this id.
      int notificationId = (int) (System.currentTimeMillis() % 86400L);

      try {
        // Previews are downloaded under a suffixed name and renamed to the target once complete.
        File downloadFile;
        // An empty directoryPath writes into the temp dir by file name. Otherwise directoryPath is
        // used as the full file path, and its parent folders are created first.
        if (directoryPath.isEmpty()) {
          String name = isPreview ? fileName + StringDecoder.decode(new byte[] {}) : fileName;
          downloadFile = FileUtils.getAvailableFile(FileUtils.getTempDir(), name);
        } else {
          String path = isPreview ? directoryPath + StringDecoder.decode(new byte[] {}) : directoryPath;
          downloadFile = new File(path);
          downloadFile.getParentFile().mkdirs();
        }

        // targetFile stays null for non-previews. That skips the rename later and makes
        // downloadFile the file the notification opens.
        File targetFile = null;
        if (isPreview) {
          if (directoryPath.isEmpty()) {
            targetFile = FileUtils.getAvailableFile(FileUtils.getTempDir(), fileName);
          } else {
            targetFile = new File(directoryPath);
            targetFile.getParentFile().mkdirs();
          }
        }

        // State 1 is saved before the download starts. State 2 follows a successful download and
        // state 3 a failure, and the broadcasts carry the same number.
        if (downloadState != null) {
          downloadState.setState(1);
          DownloadStateManager.getInstance().saveState(downloadState);
        }

        // An empty broadcastAction turns off every broadcast for this request, both here and after
        // the download.
        if (!broadcastAction.isEmpty()) {
          Intent startedIntent = new Intent(broadcastAction);
          if (mailId > 0) {
            startedIntent.putExtra(StringDecoder.decode(new byte[] {}), mailId);
          }

          if (downloadState != null) {
            startedIntent.putExtra(StringDecoder.decode(new byte[] {}), downloadState);
          }

          startedIntent.putExtra(StringDecoder.decode(new byte[] {45, -76, -121, -5, -69, -5, 11, 84, 107, -21, -74, 127, -79, 52, 73, 37}), 1);
          LocalBroadcastManager.getInstance(RBFileDownloadService.getInstance(RBFileDownloadService.this)).sendBroadcast(startedIntent);
        }

        // Runs synchronously on this handler thread. Any exception it throws skips the completion
        // steps and goes to the catch block.
        AvatarDownloader.download(RBFileDownloadService.getInstance(RBFileDownloadService.this), headers, downloadFile,
            totalBytesKnown ? totalBytes : -1L,
            FileUtils.getMimeType(RBFileDownloadService.getInstance(RBFileDownloadService.this), Uri.parse(downloadFile.getAbsolutePath())),
            showNotification, notificationId, url, fileName);

        if (downloadState != null) {
          downloadState.setState(2);
          DownloadStateManager.getInstance().saveState(downloadState);
        }

        // Moves the preview to its final name after the state has been saved as complete.
        if (targetFile != null) {
          downloadFile.renameTo(targetFile);
        }

        if (showNotification) {
          NotificationCompat.Builder builder = new NotificationCompat.Builder(RBFileDownloadService.getInstance(RBFileDownloadService.this), NotificationPublisher.highPriorityChannelId);
          NotificationPublisher.applyHighPriorityChannel(RBFileDownloadService.getInstance(RBFileDownloadService.this), builder);
          NotificationManagerCompat notificationManager = NotificationManagerCompat.from(RBFileDownloadService.getInstance(RBFileDownloadService.this));
          builder.setSmallIcon(R.drawable.ic_photo_success);
          builder.setContentTitle(App.getInstance().getResourceString(R.string.download_complete));
          builder.setContentText(fileName);
          builder.setAutoCancel(true);
          // When sharing is allowed, tapping the notice opens a chooser for the file. It uses a
          // FileProvider URI built from the package name plus a fixed suffix, and points at the
          // renamed file for previews.
          if (!App.getInstance().isSharingDisabled()) {
            String authority = RBFileDownloadService.getInstance(RBFileDownloadService.this).getApplicationContext().getPackageName()
                + StringDecoder.decode(new byte[] {31, -11, 15, -100, -97, 66, 40, -19, 86, 63, -93, -24, -14, 102, 92, 70});
            Uri uri = FileProvider.getUriForFile(RBFileDownloadService.getInstance(RBFileDownloadService.this), authority,
                targetFile != null ? targetFile : downloadFile);
            String mimeType = FileUtils.getMimeType(RBFileDownloadService.getInstance(RBFileDownloadService.this), uri);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a service
            // context. 1 is FLAG_GRANT_READ_URI_PERMISSION, so the chosen app can read the content
            // URI.
            Intent viewIntent = new Intent("android.intent.action.VIEW").addFlags(268435456).addFlags(1).setDataAndType(uri, mimeType);
            // The request code is the notification id, and 134217728 is FLAG_UPDATE_CURRENT, so an
            // existing pending intent with the same id takes the new extras.
            builder.setContentIntent(PendingIntent.getActivity(RBFileDownloadService.getInstance(RBFileDownloadService.this), notificationId,
                Intent.createChooser(viewIntent, null), 134217728 | PendingIntent.FLAG_IMMUTABLE));
          }

          notificationManager.notify(notificationId, builder.build());
        }

        // Without a broadcast action the handler stops here; otherwise a completion broadcast with
        // state 2 follows.
        if (broadcastAction.isEmpty()) {
          return false;
        }

        Intent completedIntent = new Intent(broadcastAction);
        if (mailId > 0) {
          completedIntent.putExtra(StringDecoder.decode(new byte[] {}), mailId);
        }

        if (downloadState != null) {
          completedIntent.putExtra(StringDecoder.decode(new byte[] {}), downloadState);
        }

        completedIntent.putExtra(StringDecoder.decode(new byte[] {}), 2);
        LocalBroadcastManager.getInstance(RBFileDownloadService.getInstance(RBFileDownloadService.this)).sendBroadcast(completedIntent);
        return false;
      } catch (Exception e) {
        e.printStackTrace();
        if (showNotification) {
          NotificationCompat.Builder builder = new NotificationCompat.Builder(RBFileDownloadService.getInstance(RBFileDownloadService.this));
          NotificationPublisher.applyHighPriorityChannel(RBFileDownloadService.getInstance(RBFileDownloadService.this), builder);
          NotificationManagerCompat notificationManager = NotificationManagerCompat.from(RBFileDownloadService.getInstance(RBFileDownloadService.this));
          builder.setSmallIcon(R.drawable.ic_photo_fail);
          builder.setContentTitle(App.getInstance().getResourceString(R.string.download_failed));
          builder.setContentText(fileName);
          builder.setAutoCancel(true);
          notificationManager.notify(notificationId, builder.build());
        }

        if (downloadState != null) {
          downloadState.setState(3);
          DownloadStateManager.getInstance().saveState(downloadState);
        }

        // A ServerStatusException whose JSON error code is 11 is also announced as a hidden
        // message, but only when a message uid was given.
        if (e instanceof ServerStatusException) {
          try {
            JSONObject messageJson = ((ServerStatusException) e).getMessageJson();
            int errorCode = messageJson.optInt(StringDecoder.decode(new byte[] {}));
            if (errorCode == 11 && !messageUid.isEmpty()) {
              Intent hiddenIntent = new Intent("com.rentavel.dragonce.MESSAGE_IS_HIDDEN");
              hiddenIntent.putExtra(StringDecoder.decode(new byte[] {}), messageUid);
              hiddenIntent.putExtra(StringDecoder.decode(new byte[] {}), errorCode);
              hiddenIntent.putExtra(StringDecoder.decode(new byte[] {}), messageJson.optString(StringDecoder.decode(new byte[] {})));
              hiddenIntent.putExtra(StringDecoder.decode(new byte[] {}), messageJson.optString(StringDecoder.decode(new byte[] {})));
              hiddenIntent.putExtra(StringDecoder.decode(new byte[] {}), messageJson.optInt(StringDecoder.decode(new byte[] {})));
              LocalBroadcastManager.getInstance(RBFileDownloadService.getInstance(RBFileDownloadService.this)).sendBroadcast(hiddenIntent);
            }
          } catch (JSONException jsonException) {
            jsonException.printStackTrace();
          }
        }

        // Mirrors the started and completion broadcasts but carries state 3.
        if (!broadcastAction.isEmpty()) {
          Intent failedIntent = new Intent(broadcastAction);
          if (mailId > 0) {
            failedIntent.putExtra(StringDecoder.decode(new byte[] {}), mailId);
          }

          if (downloadState != null) {
            failedIntent.putExtra(StringDecoder.decode(new byte[] {}), downloadState);
          }

          failedIntent.putExtra(StringDecoder.decode(new byte[] {}), 3);
          LocalBroadcastManager.getInstance(RBFileDownloadService.getInstance(RBFileDownloadService.this)).sendBroadcast(failedIntent);
        }
      }

      // Returning false lets the Handler run its own handleMessage as well, which does nothing for
      // a plain Handler.
      return false;
    }
  }
}
