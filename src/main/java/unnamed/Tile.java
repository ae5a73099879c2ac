package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.Objects;

/** One rendered tile of a {@link TilePool}: its place (two indexes, size, bounds), its bitmap and its age. */
public class Tile {

    public final int sRect;
    public final int gRect;
    public final Bitmap bitmap;
    public final float sWidth;
    public final float sHeight;
    public final RectF sTileRect;
    public final boolean pooled;
    public final int age;
    public int sampleSize;

    public Tile(int sRect, int gRect, Bitmap bitmap, float sWidth, float sHeight, RectF sTileRect, boolean pooled, int age) {
        this.sRect = sRect;
        this.gRect = gRect;
        this.bitmap = bitmap;
        this.sWidth = sWidth;
        this.sHeight = sHeight;
        this.sTileRect = sTileRect;
        this.pooled = pooled;
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    /** Tiles are equal when they stand at the same place, whatever their bitmap and age. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tile)) {
            return false;
        }
        Tile t = (Tile) o;
        return sRect == t.sRect && gRect == t.gRect && sWidth == t.sWidth && sHeight == t.sHeight
                && Objects.equals(sTileRect, t.sTileRect);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sRect, gRect, sWidth, sHeight, sTileRect);
    }
}
