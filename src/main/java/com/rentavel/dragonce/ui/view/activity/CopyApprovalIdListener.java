/*
 * Negative button of the device-approval dialog: it closes the dialog, copies the device id given
 * at construction to the clipboard, and shows a long toast only when Clipboard.copyToClipboard
 * returns true.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rentavel.dragonce.R;

import unnamed.Clipboard;

public class CopyApprovalIdListener
        implements DialogInterface.OnClickListener
{
    public final String text;
    public final LoginResultCallback loginCallback;

    public CopyApprovalIdListener(LoginResultCallback loginCallback, String text)
    {
        this.loginCallback = loginCallback;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (Clipboard.copyToClipboard(this.loginCallback.context, this.text)) {
            Toast.makeText(this.loginCallback.context, R.string.device_id_copy_successful, 1).show();
        }
    }
}
