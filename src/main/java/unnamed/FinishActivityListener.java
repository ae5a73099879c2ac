/*
 * A dialog button listener that finishes the activity passed to its constructor.
 */
package unnamed;

import android.content.DialogInterface;

import com.rentavel.dragonce.ui.view.activity.RBControllerActivity;

public class FinishActivityListener implements DialogInterface.OnClickListener {

	public final RBControllerActivity activity;
	
	public FinishActivityListener(RBControllerActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog and the which argument are ignored, so any button wired to this listener
		// closes the activity.
		activity.finish();
	}

}
