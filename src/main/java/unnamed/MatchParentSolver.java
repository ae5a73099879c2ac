/*
 * Helps a constraint solver pass handle children sized MATCH_PARENT. Each matching direction gets
 * fixed equalities in the linear system, and its dimension is set directly instead of being left
 * for the solver to derive.
 */
package unnamed;

import androidx.constraintlayout.solver.LinearSystem;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;

public class MatchParentSolver {

    public static boolean[] flags = new boolean[3];

    /**
     * Every bit of the expected mask must be set. For example, 0b110 with expected 0b100 gives
     * true, but with expected 0b011 gives false.
     */
    public static final boolean hasAllFlags(int currentFlags, int expectedFlags) {
        return (currentFlags & expectedFlags) == expectedFlags;
    }

    /**
     * Pins a MATCH_PARENT node to its container's size minus its margins,
     * in each direction where the container does not wrap its content.
     */
    public static void applyMatchParent(ConstraintWidgetContainer container, LinearSystem system, ConstraintWidget node) {
        // Both resolutions are reset first, so a direction that is not pinned below stays marked
        // unresolved.
        node.mHorizontalResolution = -1;
        node.mVerticalResolution = -1;

        if (container.mListDimensionBehaviors[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && node.mListDimensionBehaviors[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            // I'm match parent, my size is the size of my parent minus the sum of my margins
            int left = node.mLeft.mMargin;
            // Positions are relative to the container. With width 400 and margins 16 and 24, left
            // is 16 and right is 376, so the node is 360 wide.
            int right = container.getWidth() - node.mRight.mMargin;
            system.createObjectVariable(node.mLeft);
            system.createObjectVariable(node.mRight);
            // The equalities fix both edges in the system, and setHorizontalDimension stores the
            // same values on the node so both agree.
            system.addEquality(node.mLeft.getSolverVariable(), left);
            system.addEquality(node.mRight.getSolverVariable(), right);
            node.mHorizontalResolution = 2;
            node.setHorizontalDimension(left, right);
        }

        if (container.mListDimensionBehaviors[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && node.mListDimensionBehaviors[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int top = node.mTop.mMargin;
            int bottom = container.getHeight() - node.mBottom.mMargin;
            system.createObjectVariable(node.mTop);
            system.createObjectVariable(node.mBottom);
            system.addEquality(node.mTop.getSolverVariable(), top);
            system.addEquality(node.mBottom.getSolverVariable(), bottom);
            // The baseline is pinned as well when the node has a positive baseline distance or its
            // visibility is 8 (GONE). For example, top 10 with distance 20 fixes the baseline at
            // 30.
            if (node.getBaselineDistance() > 0 || node.getVisibility() == 8) {
                system.createObjectVariable(node.mBaseline);
                system.addEquality(node.mBaseline.getSolverVariable(), top + node.getBaselineDistance());
            }
            node.mVerticalResolution = 2;
            node.setVerticalDimension(top, bottom);
        }
    }
}
