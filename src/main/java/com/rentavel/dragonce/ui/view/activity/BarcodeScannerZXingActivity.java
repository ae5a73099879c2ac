/*
 * Scans one barcode with the camera and returns its text to the calling activity as a result. The
 * camera runs only while the screen is resumed: onResume asks for camera permission and starts the
 * scanner view, and onPause stops it. The first decoded barcode stops the camera, plays a beep,
 * and puts the text and the settings item received at launch into a RESULT_OK intent before the
 * activity finishes.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.rentavel.dragonce.R;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import unnamed.PermissionHelper;
import unnamed.SettingsItem;
import unnamed.StringDecoder;

public class BarcodeScannerZXingActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    public static final String EXTRA_HOLDER_KEY;
    public ZXingScannerView scannerView;
    /**
     * Settings item taken from the launch extras under EXTRA_HOLDER_KEY and put back unchanged
     * into the result intent; it stays null when the launch intent has no extras.
     */
    public SettingsItem holder;

    static {
        StringDecoder.decode(new byte[]{});
        EXTRA_HOLDER_KEY = StringDecoder.decode(new byte[]{});
    }

    public final void startScanner() {
        // The camera starts only when the permission callback reports a grant; on a denial the
        // view stays idle. The result handler is set before startCamera, so decodes reach
        // handleResult.
        PermissionHelper.checkPermissions(this, yes -> {
            if (yes)
            {
                scannerView.setResultHandler(this);
                scannerView.setFlash(false);
                scannerView.setAutoFocus(true);
                scannerView.startCamera(0);
            }
        }, Manifest.permission.CAMERA);
    }

    public final void stopScanner() {
        if (scannerView != null) scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // The camera is stopped before the beep and the result are produced, so scanning ends with
        // this one result.
        stopScanner();
        MediaPlayer.create(this, R.raw.rb_beep).start();
        String code = result.getText();
        StringDecoder.decode(new byte[]{});
        Intent i = new Intent();
        i.putExtra(StringDecoder.decode(new byte[]{}), code);
        i.putExtra(EXTRA_HOLDER_KEY, holder);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner_zxing);

        // The holder is read only when extras exist; otherwise it keeps its default of null.
        if (getIntent().getExtras() != null) {
            holder = (SettingsItem) getIntent().getExtras().get(EXTRA_HOLDER_KEY);
        }

        setContentView(R.layout.activity_barcode_scanner_zxing);
        setupToolbar(R.id.toolbar, 0);

        scannerView = (ZXingScannerView) findViewById(R.id.barcode_scanner_view);
        scannerView.setFormats(ZXingScannerView.ALL_FORMATS);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        startScanner();
    }
}
