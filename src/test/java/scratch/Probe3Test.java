package scratch;

import android.graphics.*;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Probe3Test {
    @Test public void bmp() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.RED);
        Matrix m = new Matrix(); m.postRotate(90);
        Bitmap r = Bitmap.createBitmap(b, 0, 0, 200, 100, m, true);
        File f = File.createTempFile("xyz", ".png");
        try (FileOutputStream o = new FileOutputStream(f)) { r.compress(Bitmap.CompressFormat.PNG, 100, o); }
        BitmapFactory.Options op = new BitmapFactory.Options(); op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), op);
        Bitmap d = BitmapFactory.decodeFile(f.getPath());
        System.out.println("ROT " + r.getWidth() + "x" + r.getHeight() + " bounds " + op.outWidth + "x" + op.outHeight + " dec " + d.getWidth() + "x" + d.getHeight() + " px " + Integer.toHexString(d.getPixel(5,5)) + " len " + f.length());
    }
}
