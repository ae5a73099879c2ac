/*
 * Builds and shows a two-button confirmation dialog through AppDialog.Builder, using the given
 * title and message and taking both button labels from app string resources. The caller's
 * ConfirmCallback is only invoked from the OK button.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

public class ConfirmDialog {

    /**
     * Shows a confirmation dialog with "OK" and "Cancel" buttons, guiding a user to complete the confirm action.
     */
    public static void showConfirmDialog(Context context, String title, String msg, final ConfirmCallback callback) {
        AppDialog.Builder alertDialog = new AppDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        // Cancel has no listener, so pressing it just dismisses the dialog and onConfirm is never
        // called.
        alertDialog.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel) , null);
        final AppDialog dialog = alertDialog.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // Runs once the dialog is shown and sets the Cancel button text to opaque black
                // (ARGB 0xFF000000).
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF000000);
            }});
        dialog.show();
    }

    /**
     * Callback for confirmation dialog
     */
    public interface ConfirmCallback {
        public void onConfirm();
    }
}
