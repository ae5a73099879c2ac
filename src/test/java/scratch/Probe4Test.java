package scratch;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Probe4Test {
    @Test public void gif() throws Exception {
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 30; y++) for (int x = 0; x < 40; x++) img.setRGB(x, y, x < 20 ? 0xFF0000 : (y < 15 ? 0x00FF00 : 0x0000FF));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(img, "gif", out));
        unnamed.GifDecoder d = new unnamed.GifDecoder();
        assertEquals(0, d.read(out.toByteArray()));
        assertEquals(1, d.getFrameCount());
        d.advance();
        android.graphics.Bitmap b = d.getNextFrame();
        System.out.println("GIF " + b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(1,1)) + " " + Integer.toHexString(b.getPixel(30,5)) + " " + Integer.toHexString(b.getPixel(30,25)));
    }
}
