/*
 * Builds and shows the app's user-facing alerts: localized server notices and announcements,
 * update prompts, maintenance and memory toasts, a one-time path update prompt and a send-failure
 * system notification. Notice and announcement text is read from a nested JSON object, with a
 * title and a content object each keyed by locale, and empty results fall back to defaults. The
 * three createDialog variants build each dialog and route button presses to a DialogCallback, and
 * the caller must call show(). The static AppDialog fields hold the dialog currently shown so that
 * repeat calls can detect it.
 */
package unnamed;

import androidx.core.app.NotificationCompat;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

import java.util.Locale;

import org.json.JSONObject;

public class NoticeDialogs {
    /**
     * Receives the two button presses of dialogs built here, each with the clicked dialog; only
     * the buttons actually added ever fire their method.
     */
    public interface DialogCallback {
        void onNegative(DialogInterface dialog);

        void onPositive(DialogInterface dialog);
    }

    /**
     * Holds the notice dialog while it is up; showNotice skips creating a new one while this is
     * non-null and showing, and its OK button clears it.
     */
    public static AppDialog noticeDialog;

    /**
     * Each show call below overwrites these fields with a new dialog, with no check for one
     * already showing.
     */
    public static AppDialog wrongAppDialog;
    public static AppDialog versionTooOldDialog;

    /**
     * Guards showAnnouncement the same way noticeDialog guards showNotice.
     */
    public static AppDialog announcementDialog;

    static {
        // decoded at class load; the result is not kept
        StringDecoder.decode(new byte[]{});
    }

    /**
     * Starts from default title and content and replaces them only when the extra object and both
     * its title and content objects are present; otherwise the defaults are shown unchanged.
     */
    public static void showNotice(Context context, JSONObject extraInfo) {
        String title = StringDecoder.decode(new byte[]{});
        String content = StringDecoder.decode(new byte[]{});
        // optJSONObject returns null for a missing or non-object value rather than throwing, so a
        // reply without the nested object simply keeps the defaults.
        JSONObject noticeExtra = extraInfo.optJSONObject(StringDecoder.decode(new byte[]{}));
        if (noticeExtra != null) {
            JSONObject titleObject = noticeExtra.optJSONObject(StringDecoder.decode(new byte[]{}));
            JSONObject contentObject = noticeExtra.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (titleObject != null && contentObject != null) {
                // The branch is chosen by identity comparison with the Locale constants, so a
                // locale equal in value but not the same instance falls to the last branch.
                Locale locale = AppPreferences.getLocale(context);
                if (locale == Locale.SIMPLIFIED_CHINESE) {
                    title = titleObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    content = contentObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                } else if (locale == Locale.CHINESE) {
                    title = titleObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    content = contentObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                } else {
                    title = titleObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    content = contentObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                }
            }
        }
        // A locale key that is present but empty yields an empty string, which is replaced here,
        // so the dialog never shows a blank title or message.
        title = title.isEmpty() ? StringDecoder.decode(new byte[]{}) : title;
        content = content.isEmpty() ? StringDecoder.decode(new byte[]{}) : content;
        // Prevents stacking: a second notice arriving while one is visible is dropped, not queued.
        if (noticeDialog == null || !noticeDialog.isShowing()) {
            // Builds a dialog with only an OK button that cannot be cancelled by back or outside
            // touch; the -1 negative resource is never read because needNegativeBtn is false.
            noticeDialog = createDialog(context, title, content,
                    true, R.string.general_btn_ok, false, -1, false,
                    new DialogCallback() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // Clearing the field lets the next notice create a fresh dialog
                            // instead of testing a dismissed one.
                            noticeDialog = null;
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {

                        }
                    });

            noticeDialog.show();
        }
    }

    /** The server's notice that the uploaded file's type is refused (its reply carries the notice text). */
    public static void showInvalidMimeType(Context context, JSONObject extraInfo) {
        showNotice(context, extraInfo);
    }

    /** The server's notice that the subscription's limit is reached. */
    public static void showSubscriptionLimit(Context context, JSONObject extraInfo) {
        showNotice(context, extraInfo);
    }

    public static void showMaintenanceToast(Context context) {
        Toast.makeText(context, R.string.down_for_maintenance_toast, Toast.LENGTH_LONG).show();
    }

    public static void showMemoryLimitToast(Context context) {
        Toast.makeText(context, R.string.server_memory_limit_exceed, Toast.LENGTH_LONG).show();
    }

    /**
     * Every call replaces versionTooOldDialog and shows a new dialog; the only button opens the
     * given URL.
     */
    public static void showVersionTooOldDialog(Context context, final String url) {
        versionTooOldDialog = createDialogFromResIds(context, R.string.version_too_old,
                R.string.version_too_old_desc, true,
                R.string.version_too_old_update_btn, false, -1, false,
                new DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // Tries the view intent with task flags first; if no activity takes it, it
                        // retries a plain view intent of the same URL, and only if that also fails
                        // it shows a toast.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        try {
                            context.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            try {
                                context.startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (final ActivityNotFoundException noViewer) {
                                Toast.makeText(context, R.string.internal_open_file_format_not_supported_message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
        versionTooOldDialog.show();
    }

    /**
     * Shows the prompt on the top activity only when the stored credential has a path and the
     * biometric unlock flag is off.
     */
    public static void showPathUpdateDialog(final DialogInterface.OnClickListener onConfirm) {
        if (App.getInstance().loadCredential().hasPath() &&
                !App.getInstance().isBiometricUnlockEnabled()) {
            // Setting the flag before showing makes a second call fail the check above, so the
            // prompt cannot stack; OK turns the flag back off.
            App.getInstance().setBiometricUnlockEnabled(true);
            Activity activity = App.getInstance().activityStack.getTopActivity();
            AppDialog.Builder builder = new AppDialog.Builder(activity);
            builder.setTitle(R.string.path_update_dialog_title);
            builder.setMessage(R.string.path_update_dialog_content);

            // Not cancellable, so OK is the only way out and the flag is always reset through it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.general_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    App.getInstance().setBiometricUnlockEnabled(false);
                    // onConfirm may be null; the flag is reset either way.
                    if (onConfirm != null) {
                        onConfirm.onClick(dialog, which);
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Same flow as showNotice, reading a different nested object and guarded by announcementDialog
     * instead.
     */
    public static void showAnnouncement(Context context, JSONObject extraInfo) {
        String title = StringDecoder.decode(new byte[]{});
        String content = StringDecoder.decode(new byte[]{});
        JSONObject announcementExtra = extraInfo.optJSONObject(StringDecoder.decode(new byte[]{}));
        if (announcementExtra != null) {
            JSONObject titleObject = announcementExtra.optJSONObject(StringDecoder.decode(new byte[]{}));
            JSONObject contentObject = announcementExtra.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (titleObject != null && contentObject != null) {
                Locale locale = AppPreferences.getLocale(context);
                if (locale == Locale.SIMPLIFIED_CHINESE) {
                    title = titleObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    content = contentObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                } else if (locale == Locale.CHINESE) {
                    title = titleObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    content = contentObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                } else {
                    title = titleObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    content = contentObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                }
            }
        }

        title = title.isEmpty() ? StringDecoder.decode(new byte[]{}) : title;
        content = content.isEmpty() ? StringDecoder.decode(new byte[]{}) : content;
        if (announcementDialog == null || !announcementDialog.isShowing()) {
            announcementDialog = createDialog(context, title, content,
                    true, R.string.general_btn_ok, false, -1, false,
                    new DialogCallback() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            announcementDialog = null;
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {

                        }
                    });

            announcementDialog.show();
        }

    }

    /**
     * Like showVersionTooOldDialog, with the wrong-app strings and button; every call replaces
     * wrongAppDialog.
     */
    public static void showWrongAppDialog(Context context, final String url) {
        wrongAppDialog = NoticeDialogs.createDialogFromResIds(context,
                R.string.wrong_mobile_app_alert_title,
                R.string.wrong_mobile_app_alert_message,
                true, R.string.wrong_mobile_app_alert_btn,
                false, -1, false,
                new NoticeDialogs.DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        try {
                            context.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url)));
                            } catch (final ActivityNotFoundException noViewer) {
                                Toast.makeText(context, R.string.internal_open_file_format_not_supported_message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
        wrongAppDialog.show();
    }

    /**
     * Resolves the content resource to a string and delegates, so both entry points share one
     * builder path.
     */
    public static AppDialog createDialogFromResIds(Context context, int titleResId,
                                                   int contentResId, boolean needPositiveBtn,
                                                   int positiveBtnRes, boolean needNegativeBtn,
                                                   int negativeBtnRes, boolean cancelable,
                                                   final DialogCallback dialogCallback) {
        return createDialogFromTitleRes(context, titleResId, context.getString(contentResId),
                needPositiveBtn,
                positiveBtnRes, needNegativeBtn, negativeBtnRes, cancelable, dialogCallback);
    }

    /**
     * Same build as createDialog except that the title comes from a resource id.
     */
    public static AppDialog createDialogFromTitleRes(Context context, int titleResId,
                                                     String content, boolean needPositiveBtn,
                                                     int positiveBtnRes, boolean needNegativeBtn,
                                                     int negativeBtnRes, boolean cancelable,
                                                     final DialogCallback dialogCallback) {

        final AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setCancelable(cancelable);

        Resources res = context.getResources();
        builder.setTitle(titleResId);
        builder.setMessage(content);
        // A button is added only when its flag is set, so its resource id is only read then; a
        // null callback makes the button just close the dialog.
        if (needPositiveBtn) {
            builder.setPositiveButton(res.getString(positiveBtnRes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialogCallback != null) {
                                dialogCallback.onPositive(dialog);
                            }
                        }
                    });
        }
        if (needNegativeBtn) {
            builder.setNegativeButton(res.getString(negativeBtnRes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialogCallback != null) {
                                dialogCallback.onNegative(dialog);
                            }
                        }
                    });
        }
        // create() only builds the dialog; callers must show it.
        return builder.create();
    }

    /**
     * Title and content are given as strings; the button flags, resources and callback act as in
     * createDialogFromTitleRes.
     */
    public static AppDialog createDialog(Context context, String title,
                                         String content, boolean needPositiveBtn,
                                         int positiveBtnRes, boolean needNegativeBtn,
                                         int negativeBtnRes, boolean cancelable,
                                         final DialogCallback dialogCallback) {

        final AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setCancelable(cancelable);

        Resources res = context.getResources();
        builder.setTitle(title);
        builder.setMessage(content);
        if (needPositiveBtn) {
            builder.setPositiveButton(res.getString(positiveBtnRes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialogCallback != null) {
                                dialogCallback.onPositive(dialog);
                            }
                        }
                    });
        }
        if (needNegativeBtn) {
            builder.setNegativeButton(res.getString(negativeBtnRes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialogCallback != null) {
                                dialogCallback.onNegative(dialog);
                            }
                        }
                    });
        }
        return builder.create();
    }


    /**
     * Posts an auto-cancelling notification whose tap opens MainActivity.
     */
    public static void showSendFailNotification(Context context) {

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);

        builder.setColor(Color.WHITE);
        builder.setAutoCancel(true);
        Bitmap biggeIcon =
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(biggeIcon);


        builder.setSmallIcon(R.drawable.ic_noti_center);

        builder.setContentTitle(App.getInstance().getResourceString(com.karumi.dexter.R.string.app_name));
        builder.setContentText(
                App.getInstance().getResourceString(R.string.send_msg_fail_notification));
        // The same id serves as the pending-intent request code and the notification id, so repeat
        // calls replace the earlier notification and FLAG_UPDATE_CURRENT updates its intent rather
        // than adding another.
        int NOTIFICATION_ID = 87156;
        Intent intent = new Intent(context, MainActivity.class);

        PendingIntent contentIntent =
                PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Returns textDefault only when inJSON is null; otherwise it returns one of three locale keys,
     * and a missing key yields that key's fallback, not textDefault.
     */
    public static String getLocalizedText(Context context, JSONObject inJSON,
                                          String textDefault) {
        if (null != inJSON) {
            Locale locale = AppPreferences.getLocale(context);
            // Simplified Chinese takes the first key; any locale that is not Chinese or
            // traditional Chinese and has a non-empty string form takes the second; the rest,
            // including an empty locale, take the third.
            if (locale == Locale.SIMPLIFIED_CHINESE) {
                return inJSON.optString(StringDecoder.decode(new byte[]{}),
                        StringDecoder.decode(new byte[]{}));
            } else if (locale != Locale.CHINESE
                    && locale != Locale.TRADITIONAL_CHINESE && !locale.toString()
                    .equals("")) {
                return inJSON.optString(StringDecoder.decode(new byte[]{}),
                        StringDecoder.decode(new byte[]{}));
            } else {
                return inJSON.optString(StringDecoder.decode(new byte[]{}),
                        StringDecoder.decode(new byte[]{}));
            }
        } else {
            return textDefault;

        }
    }

    /**
     * True when either of two fields in the error entity equals one of the two blocked-version
     * constants; a missing field gives its fallback, which is then compared.
     */
    public static boolean isVersionBlocked(JSONObject errorEntity) {
        return errorEntity.optString(StringDecoder.decode(new byte[]{}),
                StringDecoder.decode(new byte[]{}))
                .equals(ApiUrls.BLOCKED_VERSION) || errorEntity.optString(
                StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(ApiUrls.BLOCKED_VERSION_ALT);
    }

    /**
     * True only when the field read equals the maintenance constant; a missing field is compared
     * through its fallback.
     */
    public static boolean isMaintenanceBlocked(JSONObject errorEntity) {
        return errorEntity.optString(StringDecoder.decode(new byte[]{}),
                StringDecoder.decode(new byte[]{}))
                .equals(ApiUrls.MAINTENANCE_BLOCKED);
    }

}
