/*
 * A ZXing ResultPoint with a radius, which can be tested against a nearby position or merged with
 * one by averaging.
 */
package unnamed;

import com.google.zxing.ResultPoint;

public final class TolerancePoint extends ResultPoint {

    public final float radius;

    public TolerancePoint(float x, float y, float radius) {
        super(x, y);
        this.radius = radius;
    }

    public boolean containsPoint(float threshold, float y, float x) {
        // The parameters come y before x. A point matches when both axis offsets are within
        // threshold and threshold differs from radius by at most 1 or by at most radius. For
        // example, radius 3 and threshold 5 give a difference of 2, which passes.
        if (Math.abs(y - getY()) > threshold || Math.abs(x - getX()) > threshold) {
            return false;
        } else {
            float distance = Math.abs(threshold - radius);
            return distance <= 1 || distance <= radius;
        }
    }

    public TolerancePoint midpointWith(float y, float x, float radius) {
        // Averages both coordinates and the radius with the given values.
        float midX = (getX() + x) / 2.0f;
        float midY = (getY() + y) / 2.0f;
        float newRadius = (this.radius + radius) / 2.0f;

        return new TolerancePoint(midX, midY, newRadius);
    }

}
