package unnamed;

import android.content.DialogInterface;

/**
 * Answers the staff picker's "invalid selection" alert: the other button shows the invalid users
 * and groups (mode 2), so that they can be removed before the selection is sent.
 */
public class InvalidSelectionListener implements NoticeDialogs.DialogCallback {
    public final PickerFragment picker;

    public InvalidSelectionListener(PickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public void onPositive(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onNegative(DialogInterface dialog) {
        dialog.dismiss();
        picker.switchMode(2, null);
    }
}
