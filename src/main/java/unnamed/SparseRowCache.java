package unnamed;

/**
 * A column of a LabelGrid: its cells by row, null where a row has none.
 */
public interface SparseRowCache {
    BlockCell[] getRows();
}
