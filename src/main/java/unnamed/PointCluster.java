/*
 * A zxing ResultPoint that carries a weight and the number of points merged into it, used to group
 * nearby detections of similar weight. fits tests whether a new point belongs to the cluster.
 * merge returns a new cluster holding the running averages, because every field is final.
 */
package unnamed;

import com.google.zxing.ResultPoint;

public final class PointCluster extends ResultPoint {
    public final float weight;
    public final int count;

    public PointCluster(float x, float y, float weight) {
        this(x, y, weight, 1);
    }

    public PointCluster(float x, float y, float weight, int count) {
        super(x, y);
        this.weight = weight;
        this.count = count;
    }

    // The point lies within the given tolerance and has a similar weight.
    public boolean fits(float weight, float dotY, float dotX) {
        // The weight argument also sets the distance limit on each axis. Example: a cluster of
        // weight 3 accepts weight 5 up to 5 away on each axis, since the difference of 2 is within
        // 3.
        return Math.abs(dotY - getY()) <= weight &&
                Math.abs(dotX - getX()) <= weight &&
                (Math.abs(weight - this.weight) <= 1 ||
                        Math.abs(weight - this.weight) <= this.weight);
    }

    // Averages position and weight over all merged points.
    public PointCluster merge(float y, float x, float weight) {
        // Arguments come y first, unlike the constructor. Example: a cluster of count 2 at x 10
        // merged with x 16 gives (16 + 2*10) / 3 = 12, with count 3.
        final int count = this.count + 1;
        x += this.count * getX();
        y += this.count * getY();
        weight += this.count * this.weight;
        return new PointCluster(x / count, y / count, weight / count, count);
    }

    public float getWeight() {
        return weight;
    }

    public int getCount() {
        return count;
    }
}
