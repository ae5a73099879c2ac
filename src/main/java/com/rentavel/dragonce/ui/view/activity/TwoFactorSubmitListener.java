/*
 * Submit button of the two-factor dialog, shared by two callbacks: each constructor sets one of
 * loginCallback and callback and leaves the other null. onClick reads the typed code from the
 * dialog view; when loginCallback is set it reruns AuthChooseSubscriberActivity's login with the
 * current selection, otherwise it calls AuthConfirmPasswordActivity.loginWith with the stored user
 * name, password and login id.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.rentavel.dragonce.R;

public class TwoFactorSubmitListener
        implements DialogInterface.OnClickListener
{
    public final View view;
    public final LoginResultCallback loginCallback;
    public final AuthResultCallback callback;

    public TwoFactorSubmitListener(LoginResultCallback loginCallback, View view)
    {
        this.loginCallback = loginCallback;
        this.callback = null;
        this.view = view;
    }

    public TwoFactorSubmitListener(AuthResultCallback callback, View view) {
        this.loginCallback = null;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The text is sent as typed, even when empty.
        String twoFactorCode = ((EditText)this.view.findViewById(R.id.two_factor_code)).getText().toString();
        if (this.loginCallback != null) {
            AuthChooseSubscriberActivity.startLogin(this.loginCallback.activity, this.loginCallback.accountName, this.loginCallback.organization, AuthChooseSubscriberActivity.getSelectedSubscriberId(this.loginCallback.activity), twoFactorCode);
        } else {
            AuthConfirmPasswordActivity.loginWith(callback.activity, callback.userName, callback.password, callback.loginId, twoFactorCode);
        }
        dialog.dismiss();
    }
}
