/*
 * Button handler for the two-factor setup dialog. It sends the user to the web portal through an
 * ACTION_VIEW intent from the callback's activity, then closes the dialog.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import unnamed.Defaults;

public class SetupTwoFaListener implements DialogInterface.OnClickListener {

    public final AuthResultCallback callback;

    public SetupTwoFaListener(AuthResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The same portal URL as the password-expiry handler. The app only opens it and does no
        // setup itself.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Defaults.WEB_PORTAL_URL));
        callback.activity.startActivity(intent);
        dialog.dismiss();
    }
}
