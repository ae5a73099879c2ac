/*
 * Negative-button handler of the take-over dialog: it closes the dialog and reports failure with a
 * null exception, so any failure handler given to the status check must accept null.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;

public class KickCancelListener implements DialogInterface.OnClickListener {
    public final AccountStatusCallback statusCallback;

    public KickCancelListener(AccountStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        statusCallback.failureCallback.accept(null);
    }
}
