/*
 * Immutable 2D float point with static geometry helpers: distance delegates to zxing's MathUtils,
 * and sortTriangle combines distance and crossProduct to reorder three points in place. Equality
 * compares both coordinates exactly.
 */
package unnamed;

import com.google.zxing.common.detector.MathUtils;

public class PointF {

    public final float x;
    public final float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Z component of the cross product of (pointA - pointB) and (pointC - pointB).
     */
    public static float crossProduct(PointF pointA, PointF pointB, PointF pointC) {
        float bX = pointB.x;
        float bY = pointB.y;
        // Computed relative to B: with A=(4,0), B=(0,0) and C=(0,3) it gives 0*0 - 3*4 = -12.
        return (pointC.x - bX) * (pointA.y - bY) - (pointC.y - bY) * (pointA.x - bX);
    }

    public static float distance(PointF first, PointF second) {
        return MathUtils.distance(first.x, first.y, second.x, second.y);
    }

    /**
     * Puts the point opposite the longest side in the middle and orders
     * the other two by the sign of the cross product.
     */
    public static void sortTriangle(PointF[] sortedPoints) {
        // The longest side is opposite the corner point, e.g. for (0,0), (4,0), (0,3) the 1-2 side
        // is 5, the largest, so point 0 is the corner.
        float zeroOneDistance = distance(sortedPoints[0], sortedPoints[1]);
        float oneTwoDistance = distance(sortedPoints[1], sortedPoints[2]);
        float zeroTwoDistance = distance(sortedPoints[0], sortedPoints[2]);
        PointF corner;
        PointF first;
        PointF last;
        // Ties go to the earlier branch, so in an equilateral triangle point 0 becomes the corner.
        if (oneTwoDistance >= zeroOneDistance && oneTwoDistance >= zeroTwoDistance) {
            corner = sortedPoints[0];
            first = sortedPoints[1];
            last = sortedPoints[2];
        } else if (zeroTwoDistance >= oneTwoDistance && zeroTwoDistance >= zeroOneDistance) {
            corner = sortedPoints[1];
            first = sortedPoints[0];
            last = sortedPoints[2];
        } else {
            corner = sortedPoints[2];
            first = sortedPoints[0];
            last = sortedPoints[1];
        }

        // A negative sign swaps the outer points, so in the example (0,3) becomes first and the
        // product turns to +12; collinear points (zero) keep their order.
        if (crossProduct(first, corner, last) < 0.0F) {
            PointF temp = last;
            last = first;
            first = temp;
        }

        // Writes back into the caller's array, which must hold at least three points.
        sortedPoints[0] = first;
        sortedPoints[1] = corner;
        sortedPoints[2] = last;
    }

    public final int hashCode() {
        return Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y);
    }

    public final boolean equals(Object other) {
        boolean result;
        if (other instanceof PointF) {
            PointF point = (PointF)other;
            if (this.x == point.x && this.y == point.y) {
                result = true;
                return result;
            }
        }

        result = false;
        return result;
    }

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    public final String toString() {
        return "(" + this.x + ',' + this.y + ')';
    }
}
