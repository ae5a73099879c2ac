/*
 * Resolves the index of each BlockCell in a grid of rowCount interior rows lying between two outer
 * rows, at 0 and rowCount + 1; each row is a SparseRowCache whose getRows array is indexed by
 * column. solve adjusts both outer rows to the layout Segment, then repeats resolveAll. Each pass
 * copies an index down a column when both outer rows agree, walks columns from each outer row to
 * assign matching phases, counts the cells still without a valid index, and lets those cells take
 * an index from a nearby cell of the same phase. Rows must be filled through setColumn before
 * solve, interior rows must be non-null, and outer rows must be EdgeRowCache instances because of
 * the cast in applyLayout.
 */
package unnamed;

import java.util.Formatter;

public final class LabelGrid {
    public final Segment layout;
    public final int rowCount;
    public final SparseRowCache[] columns;

    public BoundingBox observer;

    public LabelGrid(Segment layout, BoundingBox observer) {
        this.layout = layout;
        // The interior row count comes from the layout's getStart(); the array holds two more
        // slots for the outer rows.
        this.rowCount = layout.getStart();
        this.observer = observer;
        this.columns = new SparseRowCache[rowCount + 2];
    }

    public final void applyLayout(SparseRowCache row) {
        if (row != null) {
            ((EdgeRowCache) row).adjustToLayout(layout);
        }
    }

    public static boolean tryMerge(BlockCell a, BlockCell b) {
        // Copies b's index into a only when b exists, has a valid index and is in the same phase
        // as a; returns whether the copy happened.
        if (b == null) {
            return false;
        }

        if (b.isIndexValid() && b.getPhase() == a.getPhase()) {
            a.setIndex(b.getIndex());
            return true;
        }

        return false;
    }

    public static int updateRunCount(int value, int count, BlockCell cell) {
        // Null or already valid cells leave the run unchanged. A matching cell takes the index and
        // resets the run to 0, and any other cell extends the run by one.
        if (cell == null || cell.isIndexValid()) {
            return count;
        }
        if (cell.matchesPhase(value)) {
            cell.setIndex(value);
            return 0;
        }
        return count + 1;
    }

    /**
     * Gives an unresolved cell the index of the first suitable neighbour. The order tried is: same
     * row at ±1, above and below, the diagonals at ±1, same row at ±2, then above and below at ±2.
     * columns[row - 1] must be non-null. When the next row is null, the row above stands in for
     * it.
     */
    public final void resolveCell(int row, int col, BlockCell[] mid) {
        BlockCell self = mid[col];

        BlockCell[] above = columns[row - 1].getRows();
        BlockCell[] below = columns[row + 1] != null ? columns[row + 1].getRows() : above;

        // Neighbouring cells, in the order they are tried
        BlockCell[] candidates = new BlockCell[14];
        candidates[2] = above[col];
        candidates[3] = below[col];
        if (col > 0) {
            candidates[0]  = mid[col - 1];
            candidates[4]  = above[col - 1];
            candidates[5]  = below[col - 1];
        }
        if (col > 1) {
            candidates[8]  = mid[col - 2];
            candidates[10] = above[col - 2];
            candidates[11] = below[col - 2];
        }
        if (col < mid.length - 1) {
            candidates[1] = mid[col + 1];
            candidates[6] = above[col + 1];
            candidates[7] = below[col + 1];
        }
        if (col < mid.length - 2) {
            candidates[9]  = mid[col + 2];
            candidates[12] = above[col + 2];
            candidates[13] = below[col + 2];
        }

        for (BlockCell nb : candidates) {
            if (tryMerge(self, nb)) {
                break;
            }
        }
    }

    /**
     * For each column where both outer cells exist and share an index, every interior cell is
     * given that index. Cells whose index is then invalid are removed from the grid.
     */
    public final void clearAmbiguous() {
        if (columns[0] != null && columns[rowCount + 1] != null) {
            BlockCell[] outer = columns[0].getRows();
            BlockCell[] observing = columns[rowCount + 1].getRows();
            for (int i = 0; i < outer.length; i++) {
                if (outer[i] != null && observing[i] != null
                        && outer[i].getIndex() == observing[i].getIndex()) {
                    for (int row = 1; row <= rowCount; row++) {
                        BlockCell interior = columns[row].getRows()[i];
                        if (interior != null) {
                            interior.setIndex(outer[i].getIndex());
                            if (!interior.isIndexValid()) {
                                columns[row].getRows()[i] = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks each column down from the top outer row, assigning that row's index to interior cells
     * whose phase matches. A column is abandoned once two consecutive non-matching cells push the
     * run to 2. The result is the number of visited cells that are still invalid.
     */
    public final int countLeft() {
        if (columns[0] == null) {
            return 0;
        }

        BlockCell[] outerRow = columns[0].getRows();
        int assigned = 0;

        for (int col = 0; col < outerRow.length; col++) {
            if (outerRow[col] == null) {
                continue;
            }
            int phase = outerRow[col].getIndex();
            int run = 0;
            for (int row = 1; row < rowCount + 1 && run < 2; row++) {
                BlockCell cell = columns[row].getRows()[col];
                if (cell == null) {
                    continue;
                }
                run = updateRunCount(phase, run, cell);
                if (!cell.isIndexValid()) {
                    assigned++;
                }
            }
        }
        return assigned;
    }

    /**
     * Same walk as countLeft, but upward from the bottom outer row. A cell left invalid from both
     * sides is counted by each walk.
     */
    public final int countRight() {
        if (columns[rowCount + 1] == null) {
            return 0;
        }

        BlockCell[] outerRow = columns[rowCount + 1].getRows();
        int assigned = 0;

        for (int col = 0; col < outerRow.length; col++) {
            if (outerRow[col] == null) {
                continue;
            }
            int phase = outerRow[col].getIndex();
            int run = 0;
            for (int row = rowCount + 1; row > 0 && run < 2; row--) {
                BlockCell cell = columns[row].getRows()[col];
                if (cell == null) {
                    continue;
                }
                run = updateRunCount(phase, run, cell);
                if (!cell.isIndexValid()) {
                    assigned++;
                }
            }
        }
        return assigned;
    }

    public final int resolvePass() {
        clearAmbiguous();
        return countLeft() + countRight();
    }

    /**
     * Returns the unresolved count measured before the neighbour step runs. The loop in solve
     * therefore stops only after a pass that made no progress, or once nothing is left.
     */
    public final int resolveAll() {
        int remaining = resolvePass();
        if (remaining == 0) {
            return 0;
        }

        for (int row = 1; row < rowCount + 1; row++) {
            BlockCell[] mid = columns[row].getRows();
            for (int col = 0; col < mid.length; col++) {
                if (mid[col] != null && !mid[col].isIndexValid()) {
                    resolveCell(row, col, mid);
                }
            }
        }
        return remaining;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getMinX() {
        return layout.getEnd();
    }

    public int getMaxX() {
        return layout.getStop();
    }

    public BoundingBox getObserver() {
        return observer;
    }

    public void setObserver(BoundingBox value) {
        this.observer = value;
    }

    public SparseRowCache getColumn(int index) {
        return columns[index];
    }

    public void setColumn(int index, SparseRowCache row) {
        columns[index] = row;
    }

    public SparseRowCache[] solve() {
        applyLayout(columns[0]);
        applyLayout(columns[rowCount + 1]);

        // The loop exits when a pass reports 0, or a count no lower than the previous one; the
        // first pass is compared with this starting value. For example, passes of 10, 6 and 6 end
        // on the third.
        int prev = 928;
        while (true) {
            int remaining = resolveAll();
            if (remaining <= 0 || remaining >= prev) {
                break;
            }
            prev = remaining;
        }

        return columns;
    }

    @Override
    public String toString() {
        // The number of columns comes from whichever outer row exists, so at least one of them
        // must be set.
        SparseRowCache exemplar = columns[0] != null ? columns[0] : columns[rowCount + 1];
        Formatter fmt = new Formatter();

        try {
            for (int col = 0; col < exemplar.getRows().length; col++) {
                fmt.format("", col);
                for (int row = 0; row < rowCount + 2; row++) {
                    if (columns[row] == null) {
                        fmt.format("    |   ");
                        continue;
                    }
                    BlockCell dot = columns[row].getRows()[col];
                    if (dot == null) {
                        fmt.format("    |   ");
                    } else {
                        fmt.format("", dot.getIndex(), dot.getLimit());
                    }
                }
                fmt.format("");
            }
            return fmt.toString();
        } finally {
            try {
                fmt.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
