package scratch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Probe2Test {
    @Test public void vision() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        BarcodeDetector d = new BarcodeDetector.Builder(a).build();
        System.out.println("operational " + d.isOperational());
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        System.out.println("detect " + d.detect(new Frame.Builder().setBitmap(b).build()).size());
        CameraSource cs = new CameraSource.Builder(a, d).setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedFps(15f).setRequestedPreviewSize(1280, 720).build();
        System.out.println("cs " + cs);
    }
}
