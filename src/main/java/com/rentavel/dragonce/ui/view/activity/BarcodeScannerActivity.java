/*
 * Scans a barcode with the back camera and returns its value. The surface callbacks start and stop
 * a lazily built CameraSource that feeds a BarcodeDetector. This activity is also the detector's
 * processor, so the first frame with a barcode ends the scan with a beep, a result intent and
 * finish. A SettingsItem passed in EXTRA_WIDGET is returned unchanged alongside the value. Camera
 * start goes through a permission check, and a denied request closes the screen.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rentavel.dragonce.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.lang.reflect.Field;

import unnamed.Callback;
import unnamed.PermissionHelper;
import unnamed.SettingsItem;
import unnamed.StringDecoder;

public class BarcodeScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Detector.Processor<Barcode> {

    public static final String LOG_TAG = BarcodeScannerActivity.class.getSimpleName();

    public static final String EXTRA_BARCODE = StringDecoder.decode(new byte[]{});
    public static final String EXTRA_WIDGET = StringDecoder.decode(new byte[]{});

    public SurfaceView cameraView;
    public BarcodeDetector barcodeDetector;
    public CameraSource cameraSource;

    public SettingsItem extraData;

    /**
     * CameraSource offers no focus setter, so this finds its first field of type Camera by
     * reflection and sets the mode on it. It returns false when there is no such field, the camera
     * is not open yet, the mode is unsupported, or the field cannot be read. Only the first
     * Camera-typed field is tried.
     */
    public static boolean setFocusMode(CameraSource cameraSource, String mode) {

        Field[] declaredFields = CameraSource.class.getDeclaredFields();

        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();

                        if (!params.getSupportedFocusModes().contains(mode))
                            return false;

                        params.setFocusMode(mode);
                        camera.setParameters(params);
                        return true;
                    }

                    return false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            // Carried back unchanged in the result so the caller can tell which setting the scan
            // was for.
            extraData = (SettingsItem) getIntent().getExtras().get(EXTRA_WIDGET);
        }

        setContentView(R.layout.activity_barcode_scanner);
        setupToolbar(R.id.toolbar, 0);

        cameraView = findViewById(R.id.camera_view);

        barcodeDetector = new BarcodeDetector.Builder(this)
                .build();

        // Detections go to receiveDetections. The camera starts only once the surface exists.
        barcodeDetector.setProcessor(this);
        cameraView.getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cameraSource != null) {
            cameraSource.release();
        }
        cameraSource = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public final void startCameraSource() {

        // Built once and reused across pauses, since onPause only stops it. onDestroy nulls it so
        // the next start builds a new one. 15 fps and 1280x720 are requests the camera may adjust.
        if (cameraSource == null)
            cameraSource = new CameraSource.Builder(this, barcodeDetector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedFps(15.0f)
                    .setRequestedPreviewSize(1280, 720)
                    .build();

        // The camera starts here only if permission is already granted. Otherwise the grant
        // arrives through onRequestPermissionsResult.
        PermissionHelper.checkPermissions(this, new Callback<Boolean>() {
            @Override
            public void accept(Boolean enabled) {
                if (enabled) {
                    try {
                        cameraSource.start(cameraView.getHolder());
                        // Focus is set after start because the Camera field is null until the
                        // source opens the camera, and setFocusMode would return false.
                        setFocusMode(cameraSource, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } catch (IOException e) {
                        Log.e(StringDecoder.decode(new byte[]{}), e.getMessage());
                    }
                }
            }

        }, Manifest.permission.CAMERA);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        startCameraSource();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping releases the camera while the surface is gone. surfaceCreated starts it again.
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        if (barcodes.size() != 0) {
            // Clearing the processor stops further deliveries, so the result is set and finish is
            // called once even if more frames follow.
            barcodeDetector.setProcessor(null);

            // MediaPlayer.create returns an already prepared player, so start can be called at
            // once.
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.rb_beep);
            mediaPlayer.start();
            // When several barcodes are in frame, only the first one in the array is returned.
            String barcodeValue = barcodes.valueAt(0).displayValue;
            String part = StringDecoder.decode(new byte[]{});

            Intent intent = new Intent();
            intent.putExtra(StringDecoder.decode(new byte[]{}), barcodeValue);
            intent.putExtra(EXTRA_WIDGET, extraData);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 3 is the camera permission request. A denial or an empty result closes
            // the scanner without setting a result.
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        cameraSource.start(cameraView.getHolder());
                        setFocusMode(cameraSource, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
                break;
        }
    }
}
