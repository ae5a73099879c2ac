/*
 * A layout widget with a single anchor: the top anchor for orientation 0 or the left anchor for
 * orientation 1. It sits at a fixed offset from the parent's start side (begin), from its end side
 * (end), or at a percent of the parent. addToSolver turns that setting into solver equations, and
 * updateFromSolver reads the solved value back as a zero-thickness line spanning the parent. The
 * setters make begin, end and percent mutually exclusive. setAnchorOffset marks the widget dirty,
 * so the next addToSolver pins the anchor to its margin instead and then clears the flag.
 */
package unnamed;

import androidx.constraintlayout.solver.LinearSystem;
import androidx.constraintlayout.solver.SolverVariable;
import androidx.constraintlayout.solver.widgets.ConstraintAnchor;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.HashMap;

/**
 * Guideline widget utility to assist in placing constraints
 */
public class Guideline extends ConstraintWidget {
    /**
     * Set by setAnchorOffset and cleared by the next addToSolver.
     */
    public boolean dirty;
    /**
     * For percent, begin and end, -1 means unset.
     */
    public float percent = -1;
    public int begin = -1;
    public int end = -1;
    public ConstraintAnchor anchor = this.mTop;
    /**
     * 0 is a horizontal guideline on the top anchor; 1 is a vertical guideline on the left anchor.
     */
    public int orientation = 0;

    /**
     * Every anchor slot points at the one active anchor, so any lookup through mListAnchors yields
     * it.
     */
    public Guideline() {
        mAnchors.clear();
        mAnchors.add(anchor);
        int len = mListAnchors.length;
        for (int i = 0; i < len; i++) {
            mListAnchors[i] = anchor;
        }
    }

    public ConstraintAnchor getAnchor() {
        return anchor;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean needsSolving() {
        return dirty;
    }

    @Override
    public void addToSolver(LinearSystem system, boolean optimize) {
        // The cast requires the parent to be a NodeContainer or null.
        ConstraintWidget parent = (NodeContainer) getParent();
        if (parent == null) {
            return;
        }
        ConstraintAnchor left = parent.getAnchor(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor right = parent.getAnchor(ConstraintAnchor.Type.RIGHT);
        ConstraintWidget w = mParent;
        // p1 is true when the parent wraps content along the guideline's axis: index 0 when
        // vertical, index 1 (set below) when horizontal.
        boolean p1 = w != null
                && w.mListDimensionBehaviors[0]
                == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        // orientation 0 places the guideline between the parent's top and bottom
        if (orientation == 0) {
            left = parent.getAnchor(ConstraintAnchor.Type.TOP);
            right = parent.getAnchor(ConstraintAnchor.Type.BOTTOM);
            w = mParent;
            p1 = w != null && w.mListDimensionBehaviors[1]
                    == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        }
        // A dirty, connected anchor is pinned to its margin as an absolute value; begin, end and
        // percent are skipped for this pass.
        if (dirty && anchor.isConnected()) {
            SolverVariable var = system.createObjectVariable(anchor);
            int offset = anchor.getMargin();
            system.addEquality(var, offset);
            if (begin != -1) {
                if (p1) {
                    // Keeps the parent's end side at or past the guideline, so a wrap-content
                    // parent grows to contain it.
                    system.addGreaterThan(system.createObjectVariable(right), var, 0,
                            5);
                }
            } else if (end != -1) {
                if (p1) {
                    SolverVariable parentRight = system.createObjectVariable(right);
                    system.addGreaterThan(var, system.createObjectVariable(left), 0,
                            5);
                    system.addGreaterThan(parentRight, var, 0, 5);
                }
            }
            dirty = false;
            return;
        }
        // With begin 20 the anchor equals the parent's start plus 20, at strength 8.
        if (begin != -1) {
            SolverVariable var = system.createObjectVariable(anchor);
            SolverVariable parentLeft = system.createObjectVariable(left);
            int offset = begin;
            system.addEquality(var, parentLeft, offset, 8);
            if (p1) {
                system.addGreaterThan(system.createObjectVariable(right), var, 0,
                        5);
            }
        } else if (end != -1) {
            SolverVariable var = system.createObjectVariable(anchor);
            SolverVariable parentRight = system.createObjectVariable(right);
            // Negated so that end 30 places the anchor 30 before the parent's end side.
            int offset = -end;
            system.addEquality(var, parentRight, offset, 8);
            if (p1) {
                system.addGreaterThan(var, system.createObjectVariable(left), 0,
                        5);
                system.addGreaterThan(parentRight, var, 0, 5);
            }
        } else if (percent != -1) {
            // Relates the anchor to the parent's end-side variable by percent; when all three
            // settings are -1, nothing is added.
            system.addConstraint(LinearSystem
                    .createRowDimensionPercent(system,
                            system.createObjectVariable(anchor),
                            system.createObjectVariable(right),
                            percent));
        }
    }

    public boolean isGuideline() {
        return true;
    }

    @Override
    public void updateFromSolver(LinearSystem system, boolean optimize) {
        ConstraintWidget p = getParent();
        if (p == null) {
            return;
        }
        // The solved anchor value becomes x for a vertical guideline or y for a horizontal one;
        // the other dimension spans the parent.
        int min = system.getObjectVariableValue(anchor);
        if (orientation == 1) {
            setX(min);
            setY(0);
            setHeight(p.getHeight());
            setWidth(0);
        } else {
            setX(0);
            setY(min);
            setWidth(p.getWidth());
            setHeight(0);
        }
    }

    /**
     * Set the position of the guideline from the start.
     *
     * @param begin the guideline position
     */
    public void setBegin(int begin) {
        // Only values above -1 are taken, so passing -1 never clears the setting.
        if (begin > -1) {
            percent = -1;
            this.begin = begin;
            end = -1;
        }
    }

    /**
     * Set the position of the guideline from the end.
     *
     * @param end the guideline position
     */
    public void setEnd(int end) {
        if (end > -1) {
            percent = -1;
            begin = -1;
            this.end = end;
        }
    }

    /**
     * Set the position of the guideline in percent.
     *
     * @param percent the guideline position
     */
    public void setPercent(float percent) {
        if (percent > -1) {
            this.percent = percent;
            begin = -1;
            end = -1;
        }
    }

    /**
     * Set the orientation of the guideline
     *
     * @param orientation the orientation (1 uses the left anchor, any other value the top anchor)
     */
    public void setOrientation(int orientation) {
        if (this.orientation == orientation) {
            return; // ignore passing same orientation...
        }
        this.orientation = orientation;
        // The anchor lists are rebuilt so that they match the constructor's invariant for the new
        // side.
        mAnchors.clear();
        if (this.orientation == 1) {
            anchor = this.mLeft;
        } else {
            anchor = this.mTop;
        }
        mAnchors.add(anchor);
        int len = mListAnchors.length;
        for (int i = 0; i < len; i++) {
            mListAnchors[i] = anchor;
        }
    }

    @Override
    public void copy(ConstraintWidget src, HashMap<ConstraintWidget, ConstraintWidget> map) {
        super.copy(src, map);
        Guideline srcGuideline = (Guideline) src;
        this.percent = srcGuideline.percent;
        this.begin = srcGuideline.begin;
        this.end = srcGuideline.end;
        // setOrientation, not a plain assignment, so the anchor lists follow the copied
        // orientation; dirty is not copied.
        setOrientation(srcGuideline.orientation);
    }

    /**
     * The margin is what the dirty branch of addToSolver pins the anchor to.
     */
    public void setAnchorOffset(int offset) {
        anchor.setMargin(offset);
        dirty = true;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public float getPercent() {
        return percent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConstraintAnchor getAnchor(ConstraintAnchor.Type anchorType) {
        // Only the sides matching the orientation return the anchor; for example, LEFT with
        // orientation 0 breaks out and ends in an AssertionError naming LEFT.
        switch (anchorType) {
            case LEFT:
            case RIGHT: {
                if (orientation == 1) {
                    return anchor;
                }
                break;
            }
            case TOP:
            case BOTTOM: {
                if (orientation == 0) {
                    return anchor;
                }
                break;
            }
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE: {
                return null;
            }
        }
        throw new AssertionError(anchorType.name());
    }

    public boolean isDirty() {
        return dirty;
    }
}
