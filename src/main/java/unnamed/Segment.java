package unnamed;

/**
 * The layout a LabelGrid is solved against: its count of inner entries (start, the grid's rowCount)
 * and the two bounds the grid reports as its min and max X (end, stop).
 */
public interface Segment {
    int getStart();

    int getEnd();

    int getStop();
}
