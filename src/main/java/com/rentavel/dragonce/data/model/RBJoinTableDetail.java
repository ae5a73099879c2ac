/*
 * Holds the left and right column names of a join as a plain serializable pair.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;

public class RBJoinTableDetail implements Serializable {
    public String leftColumn;
    public String rightColumn;

    public RBJoinTableDetail(String leftColumn, String rightColumn) {
        this.leftColumn = leftColumn;
        this.rightColumn = rightColumn;
    }

    public String getRightColumn() {
        return rightColumn;
    }

    public String getLeftColumn() {
        return leftColumn;
    }
}
