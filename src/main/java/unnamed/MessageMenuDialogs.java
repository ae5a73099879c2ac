/*
 * Shows the action menu for a chat message and the confirmation dialog behind each entry.
 * showMessageMenu gets its labels from buildMenuItems and opens a list dialog. It matches the
 * tapped label back to an action and opens confirmDelete or confirmSendAgain. Only the positive
 * button of those confirmations calls the MessageActionListener, which does the real deletion or
 * resend. Cancelling at any step notifies nothing.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;

import java.util.ArrayList;

public class MessageMenuDialogs {

    /**
     * Dialog listener
     */
    public static interface MessageActionListener {
        /**
         * Called only from the positive button of confirmDelete, after the user has confirmed.
         */
        void onDeleteMessage(CRMessage message);
        /**
         * Called only from the positive button of confirmSendAgain, after the user has confirmed.
         */
        void onSendAgainMessage(CRMessage message);
    }

    /**
     * Build menu items
     * @param context context
     * @param isLastMessage is last message
     * @return menu items
     */
    public static String[] buildMenuItems(Context context, boolean isLastMessage) {

        // Order matters. A message that is not the last gets [send again, delete] and the last
        // message gets only [delete], so delete is always the final entry.
        ArrayList<String> m = new ArrayList<>();
        if (!isLastMessage) {
            m.add(App.getInstance().getResourceString(R.string.crinner_message_menu_send_again));
        }
        m.add(App.getInstance().getResourceString(R.string.crinner_message_menu_delete));
        return m.toArray(new String[m.size()]);
    }

    /**
     * Show message's menu
     * @param context context
     * @param message the target message
     * @param isLastMessage is this message the last in list
     * @param listener a dialog listener
     */
    public static void showMessageMenu(final Context context, final CRMessage message, final boolean isLastMessage, final MessageActionListener listener) {

        // only messages in step state 4 get the menu
        if (message.stepState != 4) return;

        // items is final so the click listener can capture it and turn the index it receives back
        // into a label.
        final String[] items = buildMenuItems(context, isLastMessage);

        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Actions are matched by label text, not by index, because the missing send-again
                // entry moves delete to index 0 for the last message. Both places must use the
                // same string resources, or no branch matches and the tap does nothing.
                final String action = items[which];
                if (action.equals(App.getInstance().getResourceString(R.string.crinner_message_menu_send_again))) {
                    confirmSendAgain(context, message, listener);
                } else if (action.equals(App.getInstance().getResourceString(R.string.crinner_message_menu_delete))) {
                    confirmDelete(context, message, listener);
                }
            }
        });
        builder.show();
    }

    /**
     * Confirm delete message
     * @param context context
     * @param message the target message
     * @param listener a dialog listener
     */
    public static void confirmDelete(Context context, final CRMessage message, final MessageActionListener listener) {

        // The dialog has a title, a message, a positive button that notifies the listener and a
        // cancel button.
        AppDialog.Builder alertDialogBuilder = new AppDialog.Builder(context);
        alertDialogBuilder.setTitle(App.getInstance().getResourceString(R.string.crinner_alert_delete_message_title));
        alertDialogBuilder.setMessage(App.getInstance().getResourceString(R.string.crinner_alert_delete_message_content));
        alertDialogBuilder.setPositiveButton(App.getInstance().getResourceString(
                        R.string.crinner_alert_delete_message_pos_btn),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                listener.onDeleteMessage(message);
                            }
                        });
        // No click listener is passed for cancel, so declining never reaches the
        // MessageActionListener.
        alertDialogBuilder.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel), null);
        alertDialogBuilder.show();
    }

    /**
     * Confirm send again
     * @param context context
     * @param message the target message
     * @param listener a dialog listener
     */
    public static void confirmSendAgain(Context context, final CRMessage message, final MessageActionListener listener) {

        // Built the same way as confirmDelete, but confirming calls onSendAgainMessage.
        AppDialog.Builder alertDialogBuilder = new AppDialog.Builder(context);
        alertDialogBuilder.setTitle(App.getInstance().getResourceString(R.string.crinner_alert_send_again_title));
        alertDialogBuilder.setMessage(App.getInstance().getResourceString(R.string.crinner_alert_send_again_content));
        alertDialogBuilder.setPositiveButton(App.getInstance().getResourceString(
                        R.string.crinner_alert_send_again_pos_btn),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                listener.onSendAgainMessage(message);
                            }
                        });
        alertDialogBuilder.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel), null);
        alertDialogBuilder.show();
    }
}
