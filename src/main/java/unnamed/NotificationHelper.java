/*
 * Keeps each stored credential in sync with the server and turns incoming push payloads into
 * stored messages, local broadcasts and delayed alerts. sendNotification sends the cached push
 * token with a credential's parameters. createCallback receives the reply and passes it to
 * handleResponse, which updates the credential, its resources and system messages, saves them and
 * then broadcasts the change. The three handle*Notification methods store one message per matching
 * receiver and call scheduleNotification, which sets a short alarm aimed at NotificationPublisher.
 * storeValue and getStoredValue share one preferences file, and the token is only returned while
 * the app version it was saved under is still current.
 */
package unnamed;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.ExternalResource;
import com.rentavel.dragonce.data.model.NotificationDTMessage;
import com.rentavel.dragonce.data.model.NotificationMessage;
import com.rentavel.dragonce.data.model.NotificationRBSystemMessage;
import com.rentavel.dragonce.data.model.Resource;
import com.rentavel.dragonce.data.model.SystemMessage;
import com.rentavel.dragonce.interactor.QuitDeleteHandler;
import com.rentavel.dragonce.network.exception.InvalidParameterException;
import com.rentavel.dragonce.notification.NotificationPublisher;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds static methods only and no instance state; all shared state lives in preferences, the
 * databases and the App singleton.
 */
public class NotificationHelper {

    /**
     * Preference key for the cached token, written by storeValue and read by getStoredValue.
     */
    public static final String cacheKey = StringDecoder.decode(new byte[]{});
    /**
     * Preference key for the app version code saved next to the token, so that getStoredValue can
     * reject a token saved under an older build.
     */
    public static final String versionKey = StringDecoder.decode(new byte[]{});

    public static void clearPreferences(Context context) {
        // This opens the preferences through Context directly, while storeValue and getStoredValue
        // go through AppPreferences.getPreferences with the same name.
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.syncTokenKey, Context.MODE_PRIVATE);
        // commit writes synchronously, so the clear is on storage by the time this method returns.
        prefs.edit().clear().commit();
    }

    public static void sendNotification(Context context, Credential credential, String token) {
        // An empty or missing token makes the whole sync a no-op, and this also ends the timer
        // retry loop when no token is cached.
        if (token == null || token.isEmpty()) {
            return;
        }
        String appId = context.getString(R.string.dedicated_mobile_app_id);

        // The UI is only touched when this credential is the active one and the forced step has
        // succeeded; syncing other credentials leaves the screen alone.
        if (App.getInstance().isForceDidSuccess() && credential.equals(App.getInstance().loadCredential())) {
            Activity activity = App.getInstance().activityStack.getTopActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).startOrDefer();
            }
        }
        HashMap<String, Object> params = RequestBuilder.buildCredentialParams(context, credential, token, appId);
        ApiCallbacks.ResultCallback2 callback = createCallback(context, credential);
        // The request is asynchronous, and the callback is delivered on the main looper, so
        // handleResponse may touch activities from it.
        HttpRequests.getAsyncOnLooper(context, ApiUrls.sendUrl, params, callback, Looper.getMainLooper());
    }

    public static void sendToAllCredentials(Context context, String token) {
        // One SQLException from listAll skips every credential, while each sendNotification call
        // checks the token again on its own.
        try {
            CredentialDatabase db = CredentialDatabase.getInstance(context);
            for (Credential c : db.listAll()) {
                sendNotification(context, c, token);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static ApiCallbacks.ResultCallback2 createCallback(final Context context, final Credential credential) {
        return new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object response) {
                // runInForeground is false here, so the resource writes in handleResponse run on
                // the IO scheduler and not on the main thread that delivers this callback.
                handleResponse(response, context, credential, false);
            }

            @Override
            public void onFailure(Exception e) {
                // A parameter error is not retried: the active credential's screens are reset and
                // a loading dialog is shown instead.
                if (e instanceof InvalidParameterException) {
                    e.printStackTrace();
                    if (App.getInstance().isForceDidSuccess() && credential.equals(App.getInstance().loadCredential())) {
                        // Resets every BaseActivity on the stack, not only the top one.
                        LazyStream.of(App.getInstance().activityStack.getActivities()).forEach(activity -> {
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).resetState();
                            }
                        });
                    }
                    LoadingDialogs.show(context, null, true, null);
                } else {
                    e.printStackTrace();
                    if (App.getInstance().isForceDidSuccess() && credential.equals(App.getInstance().loadCredential())) {
                        // Any other failure for the active credential retries after 3000 ms. The
                        // token is read again when the timer fires, so a token stored in the
                        // meantime is used, and each failed retry schedules another while the
                        // condition still holds.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Activity activity = App.getInstance().activityStack.getTopActivity();
                                // Runs on the Timer thread, and the top activity serves as the
                                // Context both for reading preferences and for the next send.
                                String token = NotificationHelper.getStoredValue(activity);
                                sendNotification(activity, credential, token);
                            }
                        }, 3000L);
                    }
                }
            }
        };
    }

    public static String getStoredValue(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, AppPreferences.syncTokenKey);
        // A token is returned only if it is non-empty and was saved under the current version
        // code; otherwise the method returns the alternate value.
        String value = prefs.getString(cacheKey, StringDecoder.decode(new byte[]{}));
        if (value.isEmpty()) {
            StringDecoder.decode(new byte[]{});
            return StringDecoder.decode(new byte[]{});
        }
        // Integer.MIN_VALUE is the default, so a missing version entry also fails the check. For
        // example, a token saved under version 41 and read under version 42 is treated as absent
        // until storeValue runs again.
        if (prefs.getInt(versionKey, Integer.MIN_VALUE) != AppPreferences.getVersionCode(context)) {
            StringDecoder.decode(new byte[]{});
            return StringDecoder.decode(new byte[]{});
        }
        return value;
    }

    public static void handleResponse(Object response, final Context context, final Credential credential, boolean runInForeground) {
        // The response must be a JSONObject; any other type throws ClassCastException here, before
        // the try block below.
        final JSONObject resJo = (JSONObject) response;
        if (!resJo.isNull("")) {
            if (!resJo.optString("").equals("0")) {
                // Retry later while this credential is the active one
                if (App.getInstance().isForceDidSuccess() && credential.equals(App.getInstance().loadCredential())) {
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity activity = App.getInstance().activityStack.getTopActivity();
                            String token = NotificationHelper.getStoredValue(activity);
                            sendNotification(activity, credential, token);
                        }
                    }, 3000L);
                }
                return;
            }
            // On status "0" for the active credential, every BaseActivity is reset before the new
            // data is applied.
            if (App.getInstance().isForceDidSuccess() && credential.equals(App.getInstance().loadCredential())) {
                LazyStream.of(App.getInstance().activityStack.getActivities()).forEach(activity -> {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).resetState();
                    }
                });
            }
        }

        // Every step below shares one catch, so an exception at any point skips the rest,
        // including saving the credential and the broadcasts.
        try {
            if (!resJo.isNull("path")) {
                JSONObject uo = resJo.optJSONObject(StringDecoder.decode(new byte[]{}));
                if (!uo.isNull("")) {
                    if (!uo.isNull("")) {
                        // The path change only fires when the reply's value matches neither of the
                        // credential's stored paths; a match with either one leaves the session
                        // alone.
                        if (!uo.getString("").equals(credential.getPath(false)) &&
                                !uo.getString("").equals(credential.getSlowPath(false))) {
                            credential.setPaths(uo.optString(StringDecoder.decode(new byte[]{})),
                                    uo.optString(StringDecoder.decode(new byte[]{})));
                            Activity activity = App.getInstance().activityStack.getTopActivity();
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).resetState();
                            }
                            // After storing the new paths, biometric unlock is turned off, the
                            // active credential is cleared and MainActivity is started from the
                            // top activity.
                            App.getInstance().setBiometricUnlockEnabled(false);
                            App.getInstance().clearCredential();
                            Intent intent1 = new Intent(activity, MainActivity.class);
                            intent1.addFlags(268468224);
                            activity.startActivity(intent1);
                        }
                    }
                }

            }

            // The resource updates are wrapped in a Runnable with their own catch, so a failure
            // there does not stop the credential updates that follow.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Having "resurl" stores an external resource for this credential, and
                        // lacking it deletes any stored one for the same uid and sub.
                        if (!resJo.isNull("resurl")) {
                            ExternalResource er = new ExternalResource(resJo, credential);
                            ResourceDatabase.getInstance(context).insert(er);
                        } else {
                            ResourceDatabase.getInstance(context).deleteByUidAndSub(credential.uid, credential.sub);
                        }

                        if (!resJo.isNull("")) {
                            JSONArray ja = resJo.optJSONArray(StringDecoder.decode(new byte[]{-49, -10, 41, 88, 127, 50, 104, -76, -114, 110, 58, -16, -83, 76, 9, 105}));
                            ArrayList<Resource> resources = new ArrayList<>();
                            // Each array element becomes a Resource whose position is its index,
                            // so a three-element array gives positions 0, 1 and 2.
                            // replaceResources then swaps the whole set for this uid and sub.
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                Resource resource = new Resource(jo, credential.uid, credential.sub, i);
                                resources.add(resource);
                            }
                            LocalResourceRepository.getInstance(context).replaceResources(resources, credential.uid, credential.sub);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // In the background case the Runnable runs on an IO thread at the same time as the
            // steps below, so its writes may finish after the credential is saved and the
            // broadcast is sent.
            if (runInForeground) {
                r.run();
            } else {
                Observable.just(true).subscribeOn(Schedulers.io()).subscribe(o -> r.run(), Throwable::printStackTrace);
            }

            credential.setNoChangePw(resJo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                    .equals(StringDecoder.decode(new byte[]{}))
            );

            if (!resJo.isNull(""))
                credential.updateFromJson(resJo.optJSONObject(StringDecoder.decode(new byte[]{})));

            credential.setCodeRedemptionEnabled(resJo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                    .equals(StringDecoder.decode(new byte[]{})));

            // The tab order is serialized before and after the update, and tabOrderChanged
            // compares the two strings. For example, ["a","b"] becoming ["b","a"] gives true, and
            // an unchanged order gives false.
            String tabOrderBefore = new JSONArray(credential.getTabOrder()).toString();
            // Cleared first so that a reply without the startup setting turns off any earlier
            // requirement; only a present setting can set it again.
            credential.setNeedBiometricUnlock(false);
            JSONArray presetOrder = null;
            if (!resJo.isNull("mobile_setting")) {
                JSONObject jsonObject = resJo.optJSONObject(StringDecoder.decode(new byte[]{}));
                if (!jsonObject.isNull("android")) {
                    jsonObject = jsonObject.optJSONObject(StringDecoder.decode(new byte[]{}));
                    if (jsonObject != null) {
                        if (!jsonObject.isNull("tab_ordering")) {
                            presetOrder = jsonObject.optJSONArray(StringDecoder.decode(new byte[]{}));
                        }
                        if (!jsonObject.isNull("forceDpwOnStartup")) {
                            credential.setNeedBiometricUnlock(
                                    jsonObject.optString(StringDecoder.decode(new byte[]{}),
                                                    StringDecoder.decode(new byte[]{}))
                                            .equals(StringDecoder.decode(new byte[]{})));
                        }
                    }
                }
            }
            // presetOrder stays null when any level of mobile_setting, android or tab_ordering is
            // missing, and that null is still passed on.
            credential.setTabOrder(presetOrder);
            String tabOrderAfter = new JSONArray(credential.getTabOrder()).toString();
            final boolean tabOrderChanged = !tabOrderBefore.equals(tabOrderAfter);

            credential.subName = resJo.optString(StringDecoder.decode(new byte[]{}), credential.subName);
            final String companyLogo = resJo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            // The logo is only written when it differs, and the same flag later adds the
            // logo-update broadcast.
            boolean needUpdCompLogo = !companyLogo.equals(credential.getCompanyLogo());
            if (needUpdCompLogo) {
                credential.setCompanyLogo(companyLogo);
            }

            if (!resJo.isNull("localeSetting")) {
                credential.setRbLocale(resJo.optString(StringDecoder.decode(new byte[]{})));
            }

            CredentialDatabase db = CredentialDatabase.getInstance(context);
            // The credential is saved once, after every field above has been applied.
            db.save(credential);
            if (!resJo.isNull("lastSysMsg")) {
                SystemMessageStore mgr = SystemMessageStore.getInstance(context);
                JSONObject json = resJo.optJSONObject(StringDecoder.decode(new byte[]{}));
                // A system message is saved when none is stored yet or when the latest stored smId
                // differs from the reply's "smid"; a repeated smid changes nothing and leaves the
                // enabled flag as it is.
                if (mgr.getLatest() == null) {
                    mgr.save(new SystemMessage(json));
                    PrefsStore.setEnabled(context, true);
                } else if (!mgr.getLatest().smId.equals(json.optString("smid"))) {
                    mgr.save(new SystemMessage(json));
                    PrefsStore.setEnabled(context, true);
                }
            }

            Intent intent = new Intent("com.rentavel.dragonce.SUBSCRIBER_INFO_CHANGED");
            intent.putExtra(StringDecoder.decode(new byte[]{}), credential.uid);
            intent.putExtra(StringDecoder.decode(new byte[]{}), credential.sub);
            intent.putExtra(StringDecoder.decode(new byte[]{}), tabOrderChanged);
            // Both broadcasts are sent only from the callback of verifyCredentialAndRun, not at
            // this point in the method.
            PasscodeUtils.verifyCredentialAndRun(context, credential, result -> {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                if (needUpdCompLogo) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.rentavel.dragonce.UPDATE_COMPANY_LOGO"));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleDtNotification(Context context, int type, ArrayList<String> receivers, String uid, JSONObject data) {
        // content is true when the flag does not equal the expected value; the broadcasts below
        // are sent in either case, but storing and alerting are skipped.
        boolean content = !data.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));
        String chatId = data.optString(StringDecoder.decode(new byte[]{}));
        String event = data.optString(StringDecoder.decode(new byte[]{}));

        Intent intent = new Intent("com.rentavel.dragonce.old.chatroom.UPDATE_DT_DETAIL");
        intent.putExtra(StringDecoder.decode(new byte[]{}), event);
        intent.putExtra(StringDecoder.decode(new byte[]{}), chatId);
        intent.putExtra(StringDecoder.decode(new byte[]{}), receivers);
        // Detail, list and red-dot receivers are each told about the event for this chat and these
        // receivers, in that order.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        intent = new Intent("com.rentavel.dragonce.old.chatroom.UPDATE_DT_LIST");
        intent.putExtra(StringDecoder.decode(new byte[]{}), chatId);
        intent.putExtra(StringDecoder.decode(new byte[]{}), receivers);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        intent = new Intent("com.rentavel.dragonce.old.chatroom.UPDATE_RED_DOT");
        intent.putExtra(StringDecoder.decode(new byte[]{}), chatId);
        intent.putExtra(StringDecoder.decode(new byte[]{}), receivers);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (content) {
            return;
        }

        for (String userId : receivers) {
            try {
                // The receiver ID is passed as the first argument and the uid parameter as the
                // second; receivers without a matching credential are skipped.
                Credential credential = CredentialDatabase.getInstance(context).findByUidAndSub(userId, uid);
                if (credential != null) {
                    NotificationDTMessage msg = new NotificationDTMessage(uid, userId, data);
                    ChatNotificationStore mgr = ChatNotificationStore.getInstance(context);
                    mgr.save(msg);
                    // The alarm request code is the credential id plus 100, so this kind of alert
                    // has its own PendingIntent per credential. For example, id 5 uses 105, while
                    // the chat and RB handlers use 5 and 205.
                    scheduleNotification(context, type, uid, userId, credential.id + 100);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static void handleChatNotification(Context context, int type, ArrayList<String> receivers, String uid, JSONObject data) {
        boolean content = !data.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .equals(StringDecoder.decode(new byte[]{}));
        String chatId = data.optString(StringDecoder.decode(new byte[]{}));

        Intent intent = new Intent("com.rentavel.dragonce.old.chatroom.UPDATE_MSGLIST");
        intent.putExtra(StringDecoder.decode(new byte[]{}), chatId);
        intent.putExtra(StringDecoder.decode(new byte[]{}), receivers);
        // The message-list and chat-room-list broadcasts go out before the content check and for
        // every type.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        intent = new Intent("com.rentavel.dragonce.old.chatroom.UPDATE_CRLIST");
        intent.putExtra(StringDecoder.decode(new byte[]{}), chatId);
        intent.putExtra(StringDecoder.decode(new byte[]{}), receivers);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (content) {
            return;
        }

        // Only type 7 and type 8 do more after the broadcasts; any other type stops here.
        if (type == 7) {
            String chatName = data.optString(StringDecoder.decode(new byte[]{}));
            // Without a chat id or with no receivers, a type 7 payload is only broadcast.
            if (chatId != null && !chatId.isEmpty() && !receivers.isEmpty()) {
                String fromUid = data.optString(StringDecoder.decode(new byte[]{}));
                // selfAction is true when the sender is the active credential's uid, and it is
                // passed on so the quit handling can tell the user's own actions apart.
                boolean selfAction = fromUid.equals(App.getInstance().loadCredential().uid);
                String actionCode = data.optString(StringDecoder.decode(new byte[]{}));
                String actionValue = data.optString(StringDecoder.decode(new byte[]{}));
                HashSet<String> uids = null;
                // Collect the uids listed in the payload
                try {
                    // uids stays null when the field is empty. If parsing throws, the set has
                    // already been created and may be empty or partly filled, so the checks below
                    // then see no match or only some matches.
                    if (!data.optString("").isEmpty()) {
                        uids = new HashSet<>();
                        JSONArray ja = new JSONArray(data.optString(
                                StringDecoder.decode(new byte[]{-37, -109, -37, 13, 73, 93, -2, 106, -71, 67, -9, -83, -89, -16, -25, -5}),
                                StringDecoder.decode(new byte[]{-25, 75, -16, 96, -124, 11, 62, -71, -88, -83, 1, 73, 109, -8, -97, 51})));
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.optJSONObject(i);
                            uids.add(jo.optString(StringDecoder.decode(new byte[]{-100, 120, 126, 65, 118, -104, -42, 119, -52, -86, -113, 32, -93, -125, 43, -71})));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (actionCode) {
                    case "-1":
                        // With action value "7", the quit is only dispatched when the active user
                        // is among the listed uids. The break that follows also skips the "5"
                        // check.
                        if (actionValue.equals("7")) {
                            if (uids != null && uids.contains(App.getInstance().loadCredential().uid)) {
                                QuitDeleteHandler.dispatchQuit(context, "7", chatId, chatName, selfAction);
                            }
                            break;
                        }
                        // With action value "5" and the active user listed, a dismiss broadcast is
                        // sent with action "5".
                        if (actionValue.equals("5") && uids != null && uids.contains(App.getInstance().loadCredential().uid)) {
                            Intent quitIntent = new Intent("com.rentavel.dragonce.old.chatroom.CHATROOM_DISMISS");
                            quitIntent.putExtra(QuitDeleteHandler.Receiver.EXTRA_ACTION, "5");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(quitIntent);
                        }
                        break;
                    case "0":
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                    case "8":
                    case "10":
                    case "11":
                    case "12":
                    case "13":
                    case "14":
                    case "15":
                    case "16":
                    case "17":
                    case "18":
                        // The listed action codes store one message per receiver with a matching
                        // credential, and an alarm is scheduled with offset 0.
                        for (String userId : receivers) {
                            try {
                                Credential credential = CredentialDatabase.getInstance(context).findByUidAndSub(userId, uid);
                                if (credential != null) {
                                    NotificationMessage message = new NotificationMessage(userId, data);
                                    DtNotificationStore mgr = DtNotificationStore.getInstance(context);
                                    mgr.save(message);
                                    // The receiver that sent the message gets no alert; content is
                                    // always false at this point because of the earlier return.
                                    if (!content && !fromUid.equals(userId)) {
                                        scheduleNotification(context, type, uid, userId, credential.id + 0);
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (type == 8) {
            String chatName = data.optString(StringDecoder.decode(new byte[]{}));
            boolean selfAction = data.optString(StringDecoder.decode(new byte[]{}))
                    .equals(App.getInstance().loadCredential().uid);
            // For type 8, the quit notice is shown and then the quit is dispatched with action
            // "-1".
            QuitDeleteHandler.notifyQuit(context, chatName);
            QuitDeleteHandler.dispatchQuit(context, "-1", chatId, chatName, selfAction);
        }
    }

    public static void handleRbSystemNotification(Context context, int type, ArrayList<String> receivers, String uid, JSONObject data) {
        Intent intent = new Intent("com.rentavel.dragonceedu.rainbow.UPDATE_NOTI_LIST");
        // readFlag is "1" only for type 400; types 300 and 301, and any other type, send "0".
        String readFlag = "0";

        switch (type) {
            case 300:
            case 301:
                break;
            case 400:
                readFlag = "1";
                break;
        }

        intent.putExtra(StringDecoder.decode(new byte[]{}), readFlag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // Each receiver with a matching credential gets a stored message and an alarm using offset
        // 200. The broadcast above has already been sent even if nothing is stored.
        for (String userId : receivers) {
            try {
                Credential credential = CredentialDatabase.getInstance(context).findByUidAndSub(userId, uid);
                if (credential != null) {
                    NotificationRBSystemMessage message = new NotificationRBSystemMessage(uid, userId, data);
                    RbNotificationStore mgr = RbNotificationStore.getInstance(context);
                    mgr.save(message);
                    scheduleNotification(context, type, uid, userId, credential.id + 200);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static void scheduleNotification(Context context, int type, String uid, String subuid, int id) {
        Intent intent = new Intent(context, NotificationPublisher.class);
        ActivityTracker tracker = App.getInstance().activityStack;
        Activity top = tracker.getTopActivity();
        // value names the foreground activity only when the tracker reports the top activity as
        // current; otherwise the default is sent.
        String value = StringDecoder.decode(new byte[]{});
        if (top != null && tracker.isCurrent(top)) {
            value = top.getPackageName() + StringDecoder.decode(new byte[]{}) + top.getLocalClassName();
        }
        intent.putExtra(StringDecoder.decode(new byte[]{}), type);
        intent.putExtra(StringDecoder.decode(new byte[]{}), uid);
        intent.putExtra(StringDecoder.decode(new byte[]{}), subuid);
        intent.putExtra(StringDecoder.decode(new byte[]{}), value);
        // The active credential's sub and uid are added alongside the target uid and subuid, so
        // the publisher receives both the target account and the current account.
        intent.putExtra(StringDecoder.decode(new byte[]{}), App.getInstance().loadCredential().sub);
        intent.putExtra(StringDecoder.decode(new byte[]{}), App.getInstance().loadCredential().uid);
        intent.putExtra(StringDecoder.decode(new byte[]{}), App.getInstance().cloudUrl);

        // The request code is the id passed in, and FLAG_UPDATE_CURRENT reuses a PendingIntent
        // with the same code. A second alert for the same credential and kind before the alarm
        // fires replaces the first alarm and its extras, so rapid messages fold into one alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long delay = 1000;
        // elapsedRealtime keeps counting while the device sleeps, and the WAKEUP type wakes the
        // device when the alarm fires.
        long triggerTime = SystemClock.elapsedRealtime() + delay;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWindow lets the system deliver the alarm any time in the 1000 ms window starting
            // at triggerTime, that is between 1 and 2 seconds from now.
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, delay, pi);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        }
    }

    public static void storeValue(Context context, String token) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, AppPreferences.syncTokenKey);
        // The version code is saved with the token, so getStoredValue rejects the token after an
        // app update.
        int version = AppPreferences.getVersionCode(context);
        // versionString is built but not written; only the int version goes into storage.
        String versionString = StringDecoder.decode(new byte[]{}) + version;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(cacheKey, token);
        editor.putInt(versionKey, version);
        // commit is synchronous, so a getStoredValue call right after this one sees the new token.
        editor.commit();
    }
}
