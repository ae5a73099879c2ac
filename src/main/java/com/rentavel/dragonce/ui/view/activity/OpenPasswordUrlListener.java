/*
 * Button of the password-expiry dialog: it opens the web portal URL from Defaults with an
 * ACTION_VIEW intent started from the choose activity, finishes that activity when it holds
 * exactly one subscriber, and dismisses the dialog.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import unnamed.Defaults;

public class OpenPasswordUrlListener
        implements DialogInterface.OnClickListener
{
    public final LoginResultCallback loginCallback;

    public OpenPasswordUrlListener(LoginResultCallback loginCallback)
    {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(Defaults.WEB_PORTAL_URL));
        this.loginCallback.activity.startActivity(intent);
        if (AuthChooseSubscriberActivity.getSubscribers(this.loginCallback.activity).size() == 1) {
            ((AuthChooseSubscriberActivity)this.loginCallback.context).finish();
        }
        dialog.dismiss();
    }
}
