/*
 * Holds a start/end span with a phase and a limit, and derives or checks an index whose remainder
 * modulo 3 encodes the phase.
 */
package unnamed;

public final class BlockCell {
    public final int start;
    public final int end;
    public final int phase;
    public final int limit;
    /**
     * -1 means no index has been set or computed yet.
     */
    public int index = -1;

    public BlockCell(int start, int end, int phase, int limit) {
        this.start = start;
        this.end = end;
        this.phase = phase;
        this.limit = limit;
    }

    public int getPhase() {
        return phase;
    }

    public int getEnd() {
        return end;
    }

    public int getIndex() {
        return index;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public int getLength() {
        return end - start;
    }

    public boolean isIndexValid() {
        return matchesPhase(index);
    }

    /**
     * -1 never matches; otherwise the remainder times 3 must equal phase, e.g. index 7 gives 1 * 3
     * = 3, so only phase 3 matches.
     */
    public boolean matchesPhase(final int inIndex) {
        return (inIndex != -1) && (phase == (inIndex % 3) * 3);
    }

    public void setIndex(final int inIndex) {
        index = inIndex;
    }

    /**
     * Example: limit 65 and phase 6 give (65 / 30) * 3 + 6 / 3 = 2 * 3 + 2 = 8, and 8 % 3 = 2 maps
     * back to phase 6.
     */
    public void computeIndex() {
        index = ((limit / 30) * 3) + (phase / 3);
    }

    @Override
    public String toString() {
        return index + "|" + limit;
    }
}
