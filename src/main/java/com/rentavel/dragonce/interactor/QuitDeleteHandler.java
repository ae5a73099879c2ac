/*
 * Handles a chat that has been ended or left. dispatchQuit either sends a local dismiss broadcast
 * to an open chatroom screen or notifies directly, then clears the session and notification for
 * the chat id. Receiver is the listening side: each of its modes reads the same four extras, and
 * mode 0 also closes the chatroom when the message is about its own chat. Status "-1" leads to
 * notifyEnd and "7" to notifyQuit; any other status only clears state.
 */
package com.rentavel.dragonce.interactor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.ui.view.activity.ChatroomInfoActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomInfoChangeNameActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;

import unnamed.ChatroomCloser;
import unnamed.StringDecoder;

public class QuitDeleteHandler {

    public static void dispatchQuit(Context context, String status, String chatId, String covId, boolean isBanMsg) {
        // The top activity is checked only when the context belongs to this app; if a chatroom
        // screen is on top, it gets the broadcast instead of a notification from this branch.
        if (App.getInstance().activityStack.isSameApp(context)) {
            Activity activity = App.getInstance().activityStack.getTopActivity();
            if (activity instanceof ChatroomInnerActivity
                    || activity instanceof ChatroomInfoActivity
                    || activity instanceof ChatroomInfoChangeNameActivity) {
                // Receivers only see this broadcast if they are registered with
                // LocalBroadcastManager for this exact action; the extras use Receiver's keys so
                // that onReceive can read them back.
                Intent intent = new Intent("com.rentavel.dragonce.old.chatroom.CHATROOM_DISMISS");
                intent.putExtra(Receiver.EXTRA_ACTION, status)
                        .putExtra(Receiver.EXTRA_CHAT_ID, chatId)
                        .putExtra(Receiver.EXTRA_TARGET, covId)
                        .putExtra(Receiver.EXTRA_SILENT, isBanMsg);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (status.equals("7")) {
                notifyQuit(context, covId);
            } else if (status.equals("-1")) {
                notifyEnd(context, covId);
            }
        }
        // Runs on every call, whether or not the app check above passed.
        if (status.equals("-1")) {
            notifyEnd(context, covId);
        } else if (status.equals("7")) {
            notifyQuit(context, covId);
        }
        // Session and notification are cleared by chat id for every status, not only for "-1" and
        // "7".
        removeSession(chatId);
        removeNotification(chatId);
    }

    public static void notifyQuit(Context context, String content) {
    }

    public static void notifyEnd(Context context, String content) {
    }

    public static void removeSession(String id) {

    }

    public static void removeNotification(String id) {

    }

    public static class Receiver extends BroadcastReceiver {

        /**
         * Keys shared by the intent built in dispatchQuit and by onReceive; both sides must use
         * these same constants.
         */
        public static final String EXTRA_ACTION = StringDecoder.decode(new byte[0]);
        public static final String EXTRA_CHAT_ID = StringDecoder.decode(new byte[0]);
        public static final String EXTRA_TARGET = StringDecoder.decode(new byte[0]);
        public static final String EXTRA_SILENT = StringDecoder.decode(new byte[0]);

        /**
         * Selects the branch in onReceive; a value other than 0, 1 or 2 makes onReceive do
         * nothing.
         */
        public int mode;
        /**
         * Chat id of the screen that owns this receiver; mode 0 compares it with the incoming chat
         * id.
         */
        public final String currentId;

        public Receiver(int mode, String currentId) {
            this.mode = mode;
            this.currentId = currentId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry extras, including action and chat id, because they are used
            // without null checks; the broadcast from dispatchQuit always puts all four keys.
            String action = intent.getExtras().getString(EXTRA_ACTION);
            String target = intent.getExtras().getString(EXTRA_TARGET);
            String id = intent.getExtras().getString(EXTRA_CHAT_ID);
            boolean isBanMsg = intent.getExtras().getBoolean(EXTRA_SILENT);
            switch (mode) {
                case 0:
                    // A set silent flag skips closing and notifying, but the session and
                    // notification are still cleared below.
                    if (!isBanMsg) {
                        if (action.equals("-1")) {
                            // If the message is about the chat this receiver watches, the chatroom
                            // is closed instead of notified. For example, with currentId "42", an
                            // id of "42" closes it and "43" notifies.
                            if (id.equals(currentId)) {
                                ChatroomCloser.close(context);
                            } else {
                                notifyEnd(context, target);
                            }
                        } else if (action.equals("7")) {
                            if (id.equals(currentId)) {
                                ChatroomCloser.close(context);
                            } else {
                                notifyQuit(context, target);
                            }
                        }
                    }
                    removeSession(id);
                    removeNotification(id);
                    break;
                // Modes 1 and 2 behave the same way: they notify according to the action and never
                // close anything.
                case 1:
                    if (!isBanMsg) {
                        if (action.equals("-1")) {
                            notifyEnd(context, target);
                        } else if (action.equals("7")) {
                            notifyQuit(context, target);
                        }
                    }
                    removeSession(id);
                    removeNotification(id);
                    break;
                case 2:
                    if (!isBanMsg) {
                        if (action.equals("-1")) {
                            notifyEnd(context, target);
                        } else if (action.equals("7")) {
                            notifyQuit(context, target);
                        }
                    }
                    removeSession(id);
                    removeNotification(id);
                    break;
            }
        }

    }

}
