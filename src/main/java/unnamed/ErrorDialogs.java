package unnamed;

import android.app.Activity;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

/**
 * Error dialogs of the chat room screens.
 */
public class ErrorDialogs {

    public static void showCannotQuit(Activity activity) {
        show(activity, R.string.crinfo_quit_chatroom_alert_title, R.string.chat_cannot_quit_last_admin);
    }

    public static void showNetworkError(Activity activity) {
        show(activity, R.string.chat_network_error_title, R.string.chat_network_error);
    }

    public static void show(Activity activity, int title, int message) {
        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setTitle(App.getInstance().getResourceString(title));
        builder.setMessage(App.getInstance().getResourceString(message));
        builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
        builder.show();
    }
}
