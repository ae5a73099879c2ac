/*
 * Dialog button handler for the rejected-device message. It dismisses the dialog, copies the
 * device id with the callback's context, and shows a toast only when Clipboard.copyText returns
 * true.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rentavel.dragonce.R;

import unnamed.Clipboard;

public class DeviceIdRejectCopyListener implements DialogInterface.OnClickListener {

    public final AuthResultCallback callback;
    public final String deviceId;

    public DeviceIdRejectCopyListener(AuthResultCallback callback, String deviceId) {
        this.callback = callback;
        this.deviceId = deviceId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // When the copy fails, no toast is shown.
        if (Clipboard.copyText(callback.context, deviceId)) {
            Toast.makeText(callback.context, R.string.device_id_copy_successful, Toast.LENGTH_LONG).show();
        }
    }
}
