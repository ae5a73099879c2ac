package unnamed;

import com.google.zxing.ResultPoint;

/**
 * Swaps the first and third result points when a code was read mirrored.
 */
public final class PatternSwapper {

    public final boolean mirroring;

    public PatternSwapper(boolean mirroring) {
        this.mirroring = mirroring;
    }

    public void swapFirstAndThird(ResultPoint[] resultPoints) {
        if (mirroring && resultPoints != null && resultPoints.length >= 3) {
            ResultPoint temp = resultPoints[0];
            resultPoints[0] = resultPoints[2];
            resultPoints[2] = temp;
        }
    }
}
