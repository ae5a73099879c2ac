package scratch;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.FrameLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProbeTest {
    @Test public void scan() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ZXingScannerView v = new ZXingScannerView(a);
        a.setContentView(v);
        final String[] got = {null};
        v.setResultHandler(r -> got[0] = r.getText());
        v.startCamera(0);
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);}
        Camera cam = Camera.open(0);
        Camera.Size ps = cam.getParameters().getPreviewSize();
        System.out.println("preview " + ps.width + "x" + ps.height + " view " + v.getWidth() + "x" + v.getHeight());
        int w = ps.width, h = ps.height;
        BitMatrix m = new QRCodeWriter().encode("HELLO-42", BarcodeFormat.QR_CODE, 150, 150);
        byte[] yuv = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(yuv, (byte) 255);
        android.graphics.Rect fr = v.getFramingRectInPreview(w, h); int ox = fr.centerX() - m.getWidth() / 2, oy = fr.centerY() - m.getHeight() / 2;
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) yuv[(oy + y) * w + ox + x] = 0;
        v.onPreviewFrame(yuv, cam);
        System.out.println("FR " + v.getFramingRectInPreview(w, h) + " rot " + ((me.dm7.barcodescanner.core.CameraPreview)null));
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        System.out.println("GOT " + got[0]);
        java.lang.reflect.Field f = me.dm7.barcodescanner.core.BarcodeScannerView.class.getDeclaredField("mViewFinderView"); f.setAccessible(true);
        Object vf = f.get(v); System.out.println("VF " + vf + " rect " + (vf==null?null:((me.dm7.barcodescanner.core.IViewFinder)vf).getFramingRect()) + " childs " + v.getChildCount());
        assertEquals("HELLO-42", got[0]);
    }
}
