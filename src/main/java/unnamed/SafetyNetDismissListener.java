package unnamed;

import android.content.DialogInterface;

import com.rentavel.dragonce.App;

/** OK on the start-up SafetyNet warning (result 1): the warning is dismissed and the app goes on. */
public class SafetyNetDismissListener implements DialogInterface.OnClickListener {

    public final App app;

    public SafetyNetDismissListener(App app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
