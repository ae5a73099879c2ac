/*
 * Builds the forgot-password dialog from string and layout resources, with an optional variant
 * whose OK button reports clicks to a caller's listener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

/**
 * Creates the forgot-password dialog.
 */
public abstract class ForgotPasswordDialogs {

	public static final AppDialog createForgotPasswordDialog(Context context) {
		AppDialog.Builder builder = new AppDialog.Builder(context);
		context.getResources();
		builder.setTitle(App.getInstance()
				.getResourceString(R.string.forgot_password_title));
		// The layout is inflated without a parent, so the dialog view is built from the builder's
		// context and no root is attached.
		builder.setView(LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_forgot_password, null));
		builder.setPositiveButton(App.getInstance().getResourceString(R.string.OK), null);
		builder.setNegativeButton(App.getInstance().getResourceString(R.string.Cancel), null);

		return builder.create();
	}

	/**
	 * Builds the plain dialog first, then sets its positive button again with the given listener.
	 * The OK label stays the same, and the button that had a null listener is replaced after
	 * create().
	 */
	public static final AppDialog createForgotPasswordDialogWithOk(Context context,
			DialogInterface.OnClickListener clickOkListener) {
		AppDialog dialog;

		dialog = createForgotPasswordDialog(context);

		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				App.getInstance().getResourceString(R.string.OK),
				clickOkListener);

		return dialog;
	}
}
