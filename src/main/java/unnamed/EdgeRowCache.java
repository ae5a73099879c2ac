package unnamed;

/**
 * An outer column of a LabelGrid (the first or the last), which sets its cells by the grid's layout
 * before the inner columns are resolved.
 */
public interface EdgeRowCache extends SparseRowCache {
    void adjustToLayout(Segment layout);
}
