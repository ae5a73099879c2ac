/*
 * Positive-button handler of the take-over dialog: it closes the dialog and runs the full login on
 * the activity held by the status callback, passing on that callback's success and failure
 * handlers unchanged.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Context;
import android.content.DialogInterface;

public class ForceLoginConfirmListener implements DialogInterface.OnClickListener {
    public final AccountStatusCallback statusCallback;
    public final Context context;

    public ForceLoginConfirmListener(AccountStatusCallback statusCallback, Context context) {
        this.statusCallback = statusCallback;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SimulationAccountActivity.relaunchLogin(statusCallback.activity, context, statusCallback.successCallback, statusCallback.failureCallback);
    }
}
