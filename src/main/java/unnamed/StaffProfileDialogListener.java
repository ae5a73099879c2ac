/*
 * Handles taps in the staff profile's photo-source dialog: index 0 takes a new photo and index 1
 * picks an existing image, both through the activity's mediaPicker. Any other index does nothing,
 * and the dialog is dismissed in every case.
 */
package unnamed;

import android.content.DialogInterface;

import com.rentavel.dragonce.ui.view.activity.StaffProfileActivity;

public class StaffProfileDialogListener implements android.content.DialogInterface.OnClickListener {
    public final StaffProfileActivity activity;

    public StaffProfileDialogListener(StaffProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 1:
                this.activity.mediaPicker.pickImage();
                break;
            case 0:
                this.activity.mediaPicker.takePhoto();
                break;
        }
        dialog.dismiss();
    }
}
