package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.rentavel.dragonce.R;

public class TwoFactorSubmitListener implements DialogInterface.OnClickListener {

    public final AuthResultCallback callback;
    public final View view;

    public TwoFactorSubmitListener(AuthResultCallback callback, View view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        String twofa = ((EditText) view.findViewById(R.id.two_factor_code)).getText().toString();
        AuthConfirmPasswordActivity.loginWith(callback.activity, callback.userName, callback.password, callback.loginId, twofa);
        dialog.dismiss();
    }
}
