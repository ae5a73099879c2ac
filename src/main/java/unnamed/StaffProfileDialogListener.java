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
                StaffProfileActivity.getPresenter(this.activity).onSecondItemSelected();
                break;
            case 0:
                StaffProfileActivity.getPresenter(this.activity).onFirstItemSelected();
                break;
        }
        dialog.dismiss();
    }
}
