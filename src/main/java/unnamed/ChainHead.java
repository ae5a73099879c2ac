package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

/**
 * The solver's chain head, with the counts and match-constraint members that ConstraintChains reads
 * after refresh().
 */
public class ChainHead extends androidx.constraintlayout.solver.widgets.ChainHead {
    private final int orientation;
    public ArrayList<ConstraintWidget> matchWidgets;
    public boolean hasUndefinedWeights;
    public boolean hasComplexWeights;
    public int size;
    public int visibleSize;

    public ChainHead(ConstraintWidget first, int orientation, boolean isRtl) {
        super(first, orientation, isRtl);
        this.orientation = orientation;
    }

    /** Walks the chain again; size counts its members, visibleSize those not GONE. */
    public void refresh() {
        define();
        matchWidgets = mWeightedMatchConstraintsWidgets;
        hasUndefinedWeights = mHasUndefinedWeights;
        hasComplexWeights = mHasComplexMatchWeights;
        size = mWidgetsCount;
        visibleSize = 0;
        for (ConstraintWidget widget = getFirst(); widget != null; widget = widget.getNextChainMember(orientation)) {
            if (widget.getVisibility() != ConstraintWidget.GONE) {
                visibleSize++;
            }
            if (widget == getLast()) {
                break;
            }
        }
    }
}
