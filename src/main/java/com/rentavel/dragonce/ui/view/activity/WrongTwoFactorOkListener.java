/*
 * OK button of the wrong-code dialog: with exactly one subscriber the choose activity, which never
 * showed a list, is finished; otherwise only the dialog closes and the user stays on the list.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;

public class WrongTwoFactorOkListener
        implements DialogInterface.OnClickListener
{
    public final LoginResultCallback loginCallback;

    public WrongTwoFactorOkListener(LoginResultCallback loginCallback)
    {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (AuthChooseSubscriberActivity.getSubscribers(this.loginCallback.activity).size() == 1) {
            ((AuthChooseSubscriberActivity)this.loginCallback.context).finish();
        }
        dialog.dismiss();
    }
}
