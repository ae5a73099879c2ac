package com.rentavel.dragonce.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.karumi.dexter.DexterActivity;
import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.SignedIn;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.helper.bitmap.GifAnimationDrawable;
import com.rentavel.dragonce.ui.view.activity.BarcodeScannerZXingActivity;
import com.rentavel.dragonce.ui.view.activity.ImageCanvasActivity;
import com.rentavel.dragonce.ui.view.activity.ImageCropActivity;
import com.rentavel.dragonce.ui.view.activity.SignatureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import unnamed.BaseRequest;
import unnamed.CacheFiles;
import unnamed.CredentialDatabase;
import unnamed.ImageRequest;

/** Jobs 35-39: scanner, canvas/signature/crop, viewers and previews, on pictures made here. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private Application app;

    @Before
    public void signedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignedIn.appStarted();
        Credential credential = new Credential("sub1", "Sub", "user@example.com", "token", "uid1", "User", false, 0);
        CredentialDatabase.getInstance(app).save(credential);
        CredentialDatabase.getInstance(app).markCurrent(credential);
    }

    /** Dexter asks through its own screen; open it as Android would so that the asked permissions are reported. */
    private void answerPermissions(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
            Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    // job 35
    @Test
    public void scannerReadsABarcodeFromItsCameraFrames() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        BarcodeScannerZXingActivity scanner = Robolectric.buildActivity(BarcodeScannerZXingActivity.class,
                new Intent(app, BarcodeScannerZXingActivity.class)).setup().get();
        answerPermissions(scanner);
        idle();
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();

        scanner.scannerView.onPreviewFrame(frame(size, null, scanner), camera);
        idle();
        assertFalse(scanner.isFinishing());

        scanner.scannerView.onPreviewFrame(frame(size, "ITEM-0042", scanner), camera);
        idle();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    }

    /** A camera preview frame (luminance plane) that shows the text as a QR code inside the viewfinder. */
    private static byte[] frame(Camera.Size size, String text, BarcodeScannerZXingActivity scanner) throws Exception {
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(yuv, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
            android.graphics.Rect finder = scanner.scannerView.getFramingRectInPreview(size.width, size.height);
            int left = finder.centerX() - code.getWidth() / 2, top = finder.centerY() - code.getHeight() / 2;
            for (int y = 0; y < code.getHeight(); y++)
                for (int x = 0; x < code.getWidth(); x++)
                    if (code.get(x, y)) yuv[(top + y) * size.width + left + x] = 0;
        }
        return yuv;
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    // job 36: the profile's picture is picked from the gallery and handed to the crop screen
    @Test
    public void pickedProfilePictureGoesToTheCropScreen() throws Exception {
        backend.BackendStandIn server = new backend.BackendStandIn(0, "");
        unnamed.AppPreferences.saveAccessToken(app, "{\"\":\"" + server.url() + "\"}");
        com.rentavel.dragonce.ui.view.activity.StaffProfileActivity profile =
                Robolectric.buildActivity(com.rentavel.dragonce.ui.view.activity.StaffProfileActivity.class).setup().get();
        idle();
        profile.mediaPicker.pickImage();
        answerPermissions(profile);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = picture(80, 60, Color.GREEN);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        // The input item and the fixed-aspect flag are put under the same hidden key (""): the flag is what arrives.
        assertEquals(true, crop.getExtras().get(ImageCropActivity.EXTRA_INPUT_ITEM));
        // the profile's own request is answered before the stand-in stops, so no reply lands in the next test
        for (int i = 0; i < 100 && server.forms.isEmpty(); i++) idle();
        idle();
        server.stop();
    }

    // job 37: draw, undo, redo, save
    @Test
    public void drawingIsUndoneRedoneAndSaved() throws Exception {
        ImageCanvasActivity canvas = Robolectric.buildActivity(ImageCanvasActivity.class).setup().visible().get();
        idle();
        View board = canvas.findViewById(R.id.image_canvas);
        View undo = canvas.findViewById(R.id.undo);
        View redo = canvas.findViewById(R.id.redo);
        assertFalse(undo.isEnabled());

        stroke(board, 20, 20, 120, 90);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertTrue(undo.isEnabled());

        shadowOf(canvas).clickMenuItem(R.id.menu_item_done);
        idle();
        assertTrue(canvas.isFinishing());
        BaseRequest result = (BaseRequest) shadowOf(canvas).getResultIntent()
                .getSerializableExtra(ImageCanvasActivity.EXTRA_RESULT_IMAGE);
        File saved = CacheFiles.getFile(result);
        assertTrue(saved.length() > 0);
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
    }

    // job 37: signature
    @Test
    public void signatureIsSavedAsA4To3PictureWithTheStroke() throws Exception {
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class).setup().visible().get();
        idle();
        stroke(signature.findViewById(R.id.image_canvas), 10, 10, 200, 60);
        shadowOf(signature).clickMenuItem(R.id.menu_item_done);
        BaseRequest result = (BaseRequest) shadowOf(signature).getResultIntent()
                .getSerializableExtra(ImageCanvasActivity.EXTRA_RESULT_IMAGE);
        Bitmap saved = BitmapFactory.decodeFile(CacheFiles.getFile(result).getPath());
        assertEquals(saved.getWidth() / 4 * 3, saved.getHeight());
        assertTrue(saved.getWidth() <= 800);
        assertTrue(saved.getPixel(10, 10) != Color.WHITE);
    }

    // job 37: crop and rotate
    @Test
    public void croppedAndRotatedImageIsSavedWithItsNewSize() throws Exception {
        File picture = picture(300, 120, Color.RED);
        Intent intent = new Intent(app, ImageCropActivity.class)
                .putExtra(ImageCropActivity.EXTRA_INPUT_ITEM, new ImageRequest(App.getInstance().loadCredential(), Uri.fromFile(picture).toString(), 0));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        idle();
        crop.findViewById(R.id.image_crop_rotate).performClick();
        crop.findViewById(R.id.image_crop_ok).performClick();
        idle();
        BaseRequest result = (BaseRequest) shadowOf(crop).getResultIntent().getSerializableExtra(ImageCropActivity.EXTRA_RESULT_ITEM);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(CacheFiles.getFile(result).getPath(), bounds);
        assertEquals(120, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
    }

    // job 38: a photo, an animated GIF and a video open in the viewer (the way FileUtils.openLocalFile opens them)
    @Test
    public void photoGifAndVideoOpenInTheViewer() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        assertTrue(unnamed.FileUtils.openLocalFile(host, picture(64, 48, Color.BLUE).getPath(), "image/png"));
        Intent photo = shadowOf(host).getNextStartedActivity();
        com.rentavel.dragonce.ui.view.activity.AttachmentViewerActivity viewer =
                Robolectric.buildActivity(com.rentavel.dragonce.ui.view.activity.AttachmentViewerActivity.class, photo).setup().get();
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.attachment_viewer_container) instanceof unnamed.AttachmentPhotoFragment);

        // a GIF of a red frame for 100 ms and a blue one for 300 ms shows both frames with their delays
        File gif = new File(app.getCacheDir(), "two-frames.gif");
        try (InputStream in = getClass().getResourceAsStream("/two-frames.gif")) {
            Files.copy(in, gif.toPath());
        }
        assertTrue(unnamed.FileUtils.openLocalFile(host, gif.getPath(), "image/gif"));
        ImageView frames = Robolectric.buildActivity(com.rentavel.dragonce.ui.view.activity.AttachmentViewerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get().findViewById(R.id.photo_view);
        SignedIn.waitFor(() -> frames.getDrawable() instanceof GifAnimationDrawable && ((GifAnimationDrawable) frames.getDrawable()).isLoadingDone());
        GifAnimationDrawable animation = (GifAnimationDrawable) frames.getDrawable();
        assertEquals(2, animation.getNumberOfFrames());
        assertEquals(100, animation.getDuration(0));
        assertEquals(300, animation.getDuration(1));
        assertEquals(Color.RED, ((BitmapDrawable) animation.getFrame(0)).getBitmap().getPixel(1, 1));
        assertEquals(Color.BLUE, ((BitmapDrawable) animation.getFrame(1)).getBitmap().getPixel(1, 1));

        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) { out.write(new byte[64]); }
        photo.setData(Uri.fromFile(video));
        photo.putExtra("", "video/mp4");
        // turned while it shows, the viewer comes back with the video
        viewer = Robolectric.buildActivity(com.rentavel.dragonce.ui.view.activity.AttachmentViewerActivity.class, photo).setup().recreate().get();
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.attachment_viewer_container) instanceof unnamed.VideoViewerFragment);
        assertEquals(Uri.fromFile(video), ((unnamed.VideoViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.attachment_viewer_container)).uri);
    }

    // job 39: the photo preview reads the display height as an int under the hidden key "", where the app's start
    // stored the language (a String): it stops there, before its caption and compress option show
    @Test
    public void previewStopsOnTheDisplayHeightKey() throws Exception {
        androidx.appcompat.app.AppCompatActivity host =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        Uri photo = Uri.fromFile(picture(90, 70, Color.YELLOW));
        unnamed.PhotoPreviewFragment2 preview = unnamed.PhotoPreviewFragment2.newInstanceWithOptions(host, 0, photo, null,
                "Preview", true, true, true, "", true, true, null);
        ClassCastException stop = assertThrows(ClassCastException.class,
                () -> host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview).commitNow());
        assertTrue(stop.getMessage().contains("java.lang.String cannot be cast to class java.lang.Integer"));
    }

    private File picture(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(app.getCacheDir(), "picture-" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
