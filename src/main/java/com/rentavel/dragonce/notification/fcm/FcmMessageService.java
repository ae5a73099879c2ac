/*
 * Receives push messages and token refreshes. A data payload is turned into a list of receiver ids
 * and a JSON copy of all its fields, then dispatched to a NotificationHelper handler chosen by
 * numeric type. A new token is stored and then passed to NotificationHelper.sendToAllCredentials.
 */
package com.rentavel.dragonce.notification.fcm;

import android.os.Build;

import com.rentavel.dragonce.App;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NotificationHelper;
import com.google.firebase.messaging.RemoteMessage;

public class FcmMessageService extends FirebaseMessagingService {

    public static final String LOG_TAG = FcmMessageService.class.getSimpleName();

    // Incoming push message
    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Messages are dropped while no credential is loaded.
        if (App.getInstance().loadCredential() == null)
            return;

        String log = "Message Data: " + message.getData();

        Map<String, String> data = message.getData();

        // Dispatch errors are caught here as well as inside handleDataMessage, so a bad payload
        // never escapes this callback.
        try {
            handleDataMessage(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Push token refresh
    @Override
    public void onNewToken(String token) {
        String refreshedToken = token;
        String log = "Refreshed token: " + refreshedToken;

        registerToken(refreshedToken);
    }

    public final void handleDataMessage(Map<String, String> data) {
        try {
            String senderId = data.get("");

            // A missing or non-numeric type value throws here, and the catch at the bottom then
            // drops the message.
            int typeInt = Integer.valueOf(data.get(""));

            ArrayList<String> receiverIds = new ArrayList<>();

            // rUids must hold a JSON array string. optString turns each element into text, for
            // example [12,"ab"] gives "12" and "ab".
            JSONArray jsonArray = new JSONArray(data.get("rUids"));

            for (int i = 0; i < jsonArray.length(); i++) {
                String uid = jsonArray.optString(i);
                receiverIds.add(uid);
            }

            JSONObject dataJson = new JSONObject();
            Set<String> keys = data.keySet();

            // JSONObject.wrap exists from API 19. For String values it returns them unchanged, so
            // both branches store the same strings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                for (String key: keys) {
                    Object value = JSONObject.wrap(data.get(key));
                    dataJson.put(key, value);
                }
            } else {
                for (String key: keys) {
                    String value = data.get(key);
                    dataJson.put(key, value);
                }
            }

            // Types 300, 301 and 400 go to the system handler, 7 and 8 to the chat handler, and
            // 500 to the third handler. Any other type is silently ignored.
            switch (typeInt) {

                case 300:
                case 301:
                case 400:
                    NotificationHelper.handleRbSystemNotification(this, typeInt, receiverIds, senderId, dataJson);
                    break;
                case 7:
                case 8:
                    NotificationHelper.handleChatNotification(this, typeInt, receiverIds, senderId, dataJson);
                    break;
                case 500:
                    NotificationHelper.handleDtNotification(this, typeInt, receiverIds, senderId, dataJson);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void registerToken(String token) {

        // A null token is skipped. Otherwise it is stored first and then sent on.
        if (token != null) {

            NotificationHelper.storeValue(App.getInstance(), token);
            NotificationHelper.sendToAllCredentials(App.getInstance(), token);
        }
    }
}
