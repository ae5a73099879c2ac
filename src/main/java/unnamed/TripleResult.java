/*
 * Holds the first three entries of a PointCluster array in named final fields; the array must have
 * at least three elements, and any later ones are ignored.
 */
package unnamed;

public final class TripleResult {
    public final PointCluster first;
    public final PointCluster second;
    public final PointCluster third;

    public TripleResult(PointCluster[] groups) {
        first = groups[0];
        second = groups[1];
        third = groups[2];
    }

    public PointCluster getFirst() {
        return first;
    }

    public PointCluster getSecond() {
        return second;
    }

    public PointCluster getThird() {
        return third;
    }
}
