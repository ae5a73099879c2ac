/*
 * Turns chains of widgets into linear-system constraints for one orientation. applyChains picks
 * the horizontal or vertical chain heads from the container. It refreshes each head and can skip
 * heads whose first widget is not in the given list, then passes the rest to applyChain with
 * start-anchor index 0 or 2. applyChain builds on the same solver in stages. It links each
 * widget's start anchor to its predecessor, bounds the last visible widget's end, and adds
 * wrap-content bounds against the container. It then shares space among match-constraint widgets
 * by weight and finally positions the chain by its packed, spread or spread-inside style.
 */
package unnamed;

import androidx.constraintlayout.solver.ArrayRow;
import androidx.constraintlayout.solver.LinearSystem;
import androidx.constraintlayout.solver.SolverVariable;
import androidx.constraintlayout.solver.widgets.ConstraintAnchor;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

/**
 * Has only static methods and keeps no state of its own; every constraint goes straight into the
 * LinearSystem passed in.
 */
public class ConstraintChains {

    /**
     * Adds the constraints of a single chain to the solver
     */
    public static void applyChain(NodeVisitor container, LinearSystem system, int orientation, int nextIndex, ChainHead chainHead) {
        // Throughout, mListAnchors[nextIndex] is a widget's start-side anchor for this orientation
        // and mListAnchors[nextIndex + 1] its end-side anchor. The link test below shows this: one
        // widget's end targets the next widget's start.
        ConstraintWidget begin = chainHead.getFirst();
        ConstraintWidget end = chainHead.getLast();
        ConstraintWidget firstVisible = chainHead.getFirstVisibleWidget();
        ConstraintWidget lastVisible = chainHead.getLastVisibleWidget();
        ConstraintWidget head = chainHead.getHead();
        float totalWeight = chainHead.getTotalWeight();
        ConstraintWidget firstMatch = chainHead.getFirstMatchConstraintWidget();
        ConstraintWidget lastMatch = chainHead.getLastMatchConstraintWidget();
        // When the container wraps content in this orientation, extra lower bounds are added later
        // so that every chain widget stays at or after the container's start and the container's
        // end covers the last widget.
        boolean offset = container.mListDimensionBehaviors[orientation] == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        boolean isChainSpread;
        boolean isChainSpreadInside;
        boolean isChainPacked;
        // The style is read from the head widget only: style 0 sets spread, 1 spread inside and 2
        // packed. Any other value leaves all three flags false, so none of the style-specific
        // blocks at the end runs.
        if (orientation == 0) {
            isChainSpread = head.getHorizontalChainStyle() == 0;
            isChainSpreadInside = head.getHorizontalChainStyle() == 1;
            isChainPacked = head.getHorizontalChainStyle() == 2;
        } else {
            isChainSpread = head.getVerticalChainStyle() == 0;
            isChainSpreadInside = head.getVerticalChainStyle() == 1;
            isChainPacked = head.getVerticalChainStyle() == 2;
        }
        boolean done = false;
        ConstraintWidget current = begin;
        // Walks the chain from its first widget. Each pass constrains the current widget's start
        // anchor to whatever it targets, which is the anchor before the chain for the first widget
        // and the previous widget's end anchor for the rest.
        do {
            ConstraintWidget next = null;
            ConstraintAnchor anchor = current.mListAnchors[nextIndex];
            // The default equality strength is 1 for packed chains and 4 otherwise. It is raised
            // below for inner packed widgets and for non-packed match-constraint widgets with
            // resolved default 0.
            int strength = isChainPacked ? 1 : 4;
            int margin = anchor.getMargin();
            // True when the widget is match-constraint in this orientation with resolved
            // match-constraint default 0. In non-packed chains this lifts the equality strength to
            // 5.
            boolean mcsOutside =
                    current.mListDimensionBehaviors[orientation]
                            == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && current.mResolvedMatchConstraintDefault[orientation] == 0;
            // For every widget after the first, the gap is its own start margin plus the margin on
            // the anchor it targets; e.g. a start margin of 8 facing a previous end margin of 4
            // gives a gap of 12. The first widget uses only its own margin.
            if (anchor.mTarget != null && current != begin) {
                margin += anchor.mTarget.getMargin();
            }
            // In a packed chain only the first widget and the first visible widget keep strength
            // 1. Every other widget is tied to its predecessor with strength 8.
            if (isChainPacked && current != begin && current != firstVisible) {
                strength = 8;
            }
            if (anchor.mTarget != null) {
                // The greater-than row keeps the start at least margin past its target regardless
                // of the equality. The first visible widget gets strength 6 and all others get 8.
                if (current == firstVisible) {
                    system.addGreaterThan(anchor.getSolverVariable(), anchor.mTarget.getSolverVariable(), margin, 6);
                } else {
                    system.addGreaterThan(anchor.getSolverVariable(), anchor.mTarget.getSolverVariable(), margin, 8);
                }
                if (mcsOutside && !isChainPacked) {
                    strength = 5;
                }
                system.addEquality(anchor.getSolverVariable(), anchor.mTarget.getSolverVariable(), margin, strength);
            }
            if (offset) {
                // A visible match-constraint widget has its end kept at or after its start, so its
                // size cannot go negative.
                if (current.getVisibility() != 8
                        && current.mListDimensionBehaviors[orientation]
                                == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    ConstraintAnchor[] a = current.mListAnchors;
                    int r = nextIndex + 1;
                    system.addGreaterThan(a[r].getSolverVariable(), a[nextIndex].getSolverVariable(), 0, 5);
                }
                // Every chain widget's start, whatever its visibility, is kept at or after the
                // container's start.
                system.addGreaterThan(current.mListAnchors[nextIndex].getSolverVariable(), container.mListAnchors[nextIndex].getSolverVariable(), 0, 8);
            }
            // The next widget is accepted only when the link is mutual: current's end targets it
            // and its start targets current back. A one-way link or no link ends the walk.
            ConstraintWidget newNext = current.mListAnchors[nextIndex + 1].mTarget != null ? current.mListAnchors[nextIndex + 1].mTarget.mOwner : null;
            if (newNext != null && newNext.mListAnchors[nextIndex].mTarget != null && newNext.mListAnchors[nextIndex].mTarget.mOwner == current) {
                next = newNext;
            }
            if (next != null) {
                current = next;
            } else {
                done = true;
            }
        } while (!done);

        // Bounds the last visible widget's end, but only when the chain's last widget has an end
        // target. In that case the lower-than row at strength 6 is always added, keeping the end
        // at least its margin before that target.
        if (lastVisible != null
                && end.mListAnchors[nextIndex + 1].mTarget != null) {
            ConstraintAnchor anchor = lastVisible.mListAnchors[nextIndex + 1];

            boolean addBarrierConnection = false;
            if (lastVisible.mListDimensionBehaviors[orientation] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                if (lastVisible.mResolvedMatchConstraintDefault[orientation] == 0) {
                    // An equality at strength 5 pins the end to the container for a non-packed
                    // chain whose last visible widget is match-constraint with resolved default 0.
                    // A packed chain ending on the container gets the same equality at strength 4
                    // instead.
                    if (!isChainPacked && anchor.mTarget.mOwner == container) {
                        addBarrierConnection = true;
                    }
                }
            }
            if (addBarrierConnection) {
                // The margin is negated because the end anchor sits before its target by the
                // margin amount.
                system.addEquality(anchor.getSolverVariable(), anchor.mTarget.getSolverVariable(), -anchor.getMargin(), 5);
            } else if (isChainPacked && anchor.mTarget.mOwner == container) {
                system.addEquality(anchor.getSolverVariable(), anchor.mTarget.getSolverVariable(), -anchor.getMargin(), 4);
            }
            system.addLowerThan(anchor.getSolverVariable(), end.mListAnchors[nextIndex + 1].mTarget.getSolverVariable(), -anchor.getMargin(), 6);
        }

        // With wrap content, the container's end must reach at least the last widget's end plus
        // that widget's end margin.
        if (offset) {
            system.addGreaterThan(container.mListAnchors[nextIndex + 1].getSolverVariable(), end.mListAnchors[nextIndex + 1].getSolverVariable(), end.mListAnchors[nextIndex + 1].getMargin(), 8);
        }

        // Weight distribution runs only when the chain has two or more match-constraint widgets; a
        // single one has nothing to be compared with.
        ArrayList<ConstraintWidget> listMatchConstraintsWidget = chainHead.matchWidgets;
        if (listMatchConstraintsWidget != null) {
            int size = listMatchConstraintsWidget.size();
            if (size > 1) {
                // If the head reports undefined weights without complex weights, the total is the
                // head's size, with each negative weight treated as 1 below. Otherwise the head's
                // total weight is used.
                float totalWeightForMatchedWidget = (chainHead.hasUndefinedWeights && !chainHead.hasComplexWeights) ? chainHead.size : totalWeight;
                ConstraintWidget previous = null;
                float previousWeight = 0.0f;
                for (int i = 0; i < size; i++) {
                    ConstraintWidget current_ = listMatchConstraintsWidget.get(i);
                    float currentWeight = current_.mWeight[orientation];
                    // A negative weight counts as unset. With complex weights the widget is held
                    // at zero size at strength 4 and left out of the ratio rows; otherwise it is
                    // given weight 1.
                    if (currentWeight < 0) {
                        if (chainHead.hasComplexWeights) {
                            system.addEquality(current_.mListAnchors[nextIndex + 1].getSolverVariable(),
                                    current_.mListAnchors[nextIndex].getSolverVariable(),
                                    0, 4);
                            continue;
                        } else {
                            currentWeight = 1.0f;
                        }
                    }
                    // A zero weight collapses the widget to zero size at strength 8. It is also
                    // skipped, so it never becomes the previous widget for the next ratio row.
                    if (currentWeight == 0) {
                        system.addEquality(current_.mListAnchors[nextIndex + 1].getSolverVariable(),
                                current_.mListAnchors[nextIndex].getSolverVariable(), 0, 8);
                        continue;
                    }
                    // Each weighted widget after the first gets one row relating its size to the
                    // previous weighted widget's size by their weights; e.g. weights 1 then 3 make
                    // the second three times as large. The first weighted widget only seeds
                    // previous and previousWeight.
                    if (previous != null) {
                        SolverVariable begin2 = previous.mListAnchors[nextIndex].getSolverVariable();
                        SolverVariable end2 = previous.mListAnchors[nextIndex + 1].getSolverVariable();
                        SolverVariable begin3 = current_.mListAnchors[nextIndex].getSolverVariable();
                        SolverVariable end3 = current_.mListAnchors[nextIndex + 1].getSolverVariable();
                        ArrayRow row = system.createRow();
                        row.createRowEqualMatchDimensions(previousWeight, totalWeightForMatchedWidget, currentWeight, begin2, end2, begin3, end3);
                        system.addConstraint(row);

                    }
                    previousWeight = currentWeight;
                    previous = current_;
                }
            }
        }
        // A chain with one visible widget, or any packed chain, is centered as a block. The first
        // visible start and last visible end are centered between the chain's outer targets using
        // the head's bias for this orientation at strength 7. Nothing is added when either outer
        // target is missing.
        if (firstVisible != null && (firstVisible == lastVisible || isChainPacked)) {
            ConstraintAnchor beginAnchor = begin.mListAnchors[nextIndex];
            ConstraintAnchor endAnchor = end.mListAnchors[nextIndex + 1];
            SolverVariable beginTarget = beginAnchor.mTarget != null ? beginAnchor.mTarget.getSolverVariable() : null;
            SolverVariable endTarget = endAnchor.mTarget != null ? endAnchor.mTarget.getSolverVariable() : null;
            ConstraintAnchor firstVisibleAnchor = firstVisible.mListAnchors[nextIndex];
            ConstraintAnchor lastVisibleAnchor = lastVisible.mListAnchors[nextIndex + 1];
            if (beginTarget != null && endTarget != null) {
                float bias = orientation == 0 ? head.getHorizontalBiasPercent() : head.getVerticalBiasPercent();
                int endStrength = 7;
                int marginLeft = firstVisibleAnchor.getMargin();
                int marginRight = lastVisibleAnchor.getMargin();
                system.addCentering(firstVisibleAnchor.getSolverVariable(), beginTarget, marginLeft, bias, endTarget, lastVisibleAnchor.getSolverVariable(), marginRight, endStrength);
            }
        } else if (isChainSpread && firstVisible != null) {
            int visibleSize = chainHead.size;
            // wrapContent is true only when the head reports at least one member and as many
            // visible members as members. It raises the centering strength from 5 to 8.
            boolean wrapContent = visibleSize > 0 && chainHead.visibleSize == visibleSize;
            ConstraintWidget previous = firstVisible;
            ConstraintWidget widget = firstVisible;
            while (widget != null) {
                ConstraintWidget next = widget.getNextChainMember(orientation);
                // Members with visibility 8 are skipped, so they neither get centered nor serve as
                // neighbours of visible widgets.
                while (next != null && next.getVisibility() == 8) {
                    next = next.getNextChainMember(orientation);
                }
                if (next != null || widget == lastVisible) {
                    ConstraintAnchor beginAnchor = widget.mListAnchors[nextIndex];
                    SolverVariable beginTarget = beginAnchor.getSolverVariable();
                    SolverVariable beginParent = beginAnchor.mTarget != null ? beginAnchor.mTarget.getSolverVariable() : null;
                    // After the first visible widget, the left reference is the previous visible
                    // widget's end anchor rather than this widget's own target.
                    if (previous != widget) {
                        beginParent = previous.mListAnchors[nextIndex + 1].getSolverVariable();
                    } else if (widget == firstVisible && previous == widget) {
                        beginParent = begin.mListAnchors[nextIndex].mTarget != null ? begin.mListAnchors[nextIndex].mTarget.getSolverVariable() : null;
                    }
                    int nextBegin = nextIndex + 1;
                    ConstraintAnchor[] anchors = widget.mListAnchors;
                    int marginWidget = beginAnchor.getMargin();
                    int marginNext = anchors[nextBegin].getMargin();
                    ConstraintAnchor nextVisibleAnchor;
                    SolverVariable end_;
                    SolverVariable target;
                    if (next != null) {
                        nextVisibleAnchor = next.mListAnchors[nextIndex];
                        target = nextVisibleAnchor.getSolverVariable();
                        end_ = anchors[nextBegin].getSolverVariable();
                    } else {
                        nextVisibleAnchor = end.mListAnchors[nextBegin].mTarget;
                        target = nextVisibleAnchor != null ? nextVisibleAnchor.getSolverVariable() : null;
                        end_ = anchors[nextBegin].getSolverVariable();
                    }
                    if (nextVisibleAnchor != null) {
                        marginNext += nextVisibleAnchor.getMargin();
                    }
                    // Inner gaps add the margins on both sides of each boundary; e.g. a start
                    // margin of 4 next to a previous end margin of 6 gives 10. The first and last
                    // visible widgets are reset below to their own single margin against the
                    // chain's outer targets.
                    if (previous != null) {
                        marginWidget += previous.mListAnchors[nextBegin].getMargin();
                    }
                    if (beginTarget != null && beginParent != null && target != null && end_ != null) {
                        if (widget == firstVisible) {
                            marginWidget = firstVisible.mListAnchors[nextIndex].getMargin();
                        }
                        int endStrength = 5;
                        if (widget == lastVisible) {
                            marginNext = lastVisible.mListAnchors[nextBegin].getMargin();
                        }
                        if (wrapContent) {
                            endStrength = 8;
                        }
                        float bias = 0.5f;
                        system.addCentering(beginTarget, beginParent, marginWidget, bias, target, end_, marginNext, endStrength);
                    }
                }
                if (widget.getVisibility() != 8) {
                    previous = widget;
                }
                widget = next;
            }
        } else if (isChainSpreadInside && firstVisible != null) {
            int visibleSize = chainHead.size;
            boolean wrapContent = visibleSize > 0 && chainHead.visibleSize == visibleSize;
            ConstraintWidget previous = firstVisible;
            ConstraintWidget widget = firstVisible;
            while (widget != null) {
                ConstraintWidget next = widget.getNextChainMember(orientation);
                while (next != null && next.getVisibility() == 8) {
                    next = next.getNextChainMember(orientation);
                }
                // When the next visible widget is the last visible one, next is cleared. The else
                // branch then builds the right side from the last visible widget's start and this
                // widget's own end, and the walk stops because widget becomes null.
                if (widget != firstVisible && widget != lastVisible && next != null) {
                    if (next == lastVisible) {
                        next = null;
                    }
                    ConstraintAnchor beginAnchor = widget.mListAnchors[nextIndex];
                    SolverVariable beginTarget = beginAnchor.getSolverVariable();
                    SolverVariable beginParent = beginAnchor.mTarget != null ? beginAnchor.mTarget.getSolverVariable() : null;
                    ConstraintAnchor previousAnchor = previous.mListAnchors[nextIndex + 1];
                    SolverVariable beginPrevious = previousAnchor.getSolverVariable();
                    int marginWidget = beginAnchor.getMargin();
                    int marginNext = widget.mListAnchors[nextIndex + 1].getMargin();
                    ConstraintAnchor nextVisibleAnchor;
                    SolverVariable end_;
                    SolverVariable target;
                    if (next != null) {
                        nextVisibleAnchor = next.mListAnchors[nextIndex];
                        end_ = nextVisibleAnchor.getSolverVariable();
                        target = nextVisibleAnchor.mTarget != null ? nextVisibleAnchor.mTarget.getSolverVariable() : null;
                    } else {
                        nextVisibleAnchor = lastVisible.mListAnchors[nextIndex];
                        end_ = nextVisibleAnchor != null ? nextVisibleAnchor.getSolverVariable() : null;
                        target = widget.mListAnchors[nextIndex + 1].getSolverVariable();
                    }
                    if (nextVisibleAnchor != null) {
                        marginNext += nextVisibleAnchor.getMargin();
                    }
                    if (previous != null) {
                        marginWidget += previous.mListAnchors[nextIndex + 1].getMargin();
                    }
                    // Strength is 8 when every member is visible and 4 otherwise.
                    int strength = wrapContent ? 8 : 4;
                    if (beginTarget != null && beginPrevious != null && end_ != null && target != null) {
                        float bias = 0.5f;
                        system.addCentering(beginTarget, beginPrevious, marginWidget, bias, end_, target, marginNext, strength);
                    }
                }
                if (widget.getVisibility() != 8) {
                    previous = widget;
                }
                widget = next;
            }
            // Pins the outer ends. With several visible widgets, the first start equals the
            // chain's start target plus its margin and the last end equals the chain's end target
            // minus its margin, both at strength 5. A single visible widget is instead centered
            // between the two targets with bias 0.5.
            ConstraintAnchor firstVisibleAnchor = firstVisible.mListAnchors[nextIndex];
            ConstraintAnchor begin2 = begin.mListAnchors[nextIndex].mTarget;
            ConstraintAnchor endNextVisibleAnchor = lastVisible.mListAnchors[nextIndex + 1];
            ConstraintAnchor end_ = end.mListAnchors[nextIndex + 1].mTarget;
            if (begin2 != null) {
                if (firstVisible != lastVisible) {
                    system.addEquality(firstVisibleAnchor.getSolverVariable(), begin2.getSolverVariable(), firstVisibleAnchor.getMargin(), 5);
                } else if (end_ != null) {
                    system.addCentering(firstVisibleAnchor.getSolverVariable(), begin2.getSolverVariable(), firstVisibleAnchor.getMargin(), 0.5f, endNextVisibleAnchor.getSolverVariable(), end_.getSolverVariable(), endNextVisibleAnchor.getMargin(), 5);
                }
            }
            if (end_ != null && firstVisible != lastVisible) {
                system.addEquality(endNextVisibleAnchor.getSolverVariable(), end_.getSolverVariable(), -endNextVisibleAnchor.getMargin(), 5);
            }
        }
        // For spread and spread-inside chains with at least two visible widgets, the span from the
        // first visible start to the last visible end is also centered between the outer targets
        // with bias 0.5 at strength 5.
        if ((isChainSpread || isChainSpreadInside) && firstVisible != null && firstVisible != lastVisible) {
            ConstraintAnchor beginAnchor = firstVisible.mListAnchors[nextIndex];
            ConstraintAnchor firstVisibleStartAnchor = lastVisible.mListAnchors[nextIndex + 1];
            SolverVariable beginTarget = beginAnchor.mTarget != null ? beginAnchor.mTarget.getSolverVariable() : null;
            SolverVariable endTarget = firstVisibleStartAnchor.mTarget != null ? firstVisibleStartAnchor.mTarget.getSolverVariable() : null;
            // When the chain's last member is not the last visible one, the right-hand target is
            // taken from the last member's end target.
            if (end != lastVisible) {
                ConstraintAnchor endAnchor = end.mListAnchors[nextIndex + 1];
                endTarget = endAnchor.mTarget != null ? endAnchor.mTarget.getSolverVariable() : null;
            }
            ConstraintAnchor a = beginAnchor;
            ConstraintAnchor b = firstVisibleStartAnchor;
            if (firstVisible == lastVisible) {
                a = firstVisible.mListAnchors[nextIndex];
                b = firstVisible.mListAnchors[nextIndex + 1];
            }
            if (beginTarget != null && endTarget != null) {
                ConstraintWidget lastVisibleNode = lastVisible != null ? lastVisible : end;
                system.addCentering(a.getSolverVariable(), beginTarget, a.getMargin(), 0.5f, endTarget, b.getSolverVariable(), lastVisibleNode.mListAnchors[nextIndex + 1].getMargin(), 5);
            }
        }
    }

    /**
     * Main call to apply the chain rules
     *
     * @param container     the container holding the chains
     * @param system        the main constraint system
     * @param elements      list of nodes that need to be processed
     * @param orientation   HORIZONTAL/VERTICAL
     */
    public static void applyChains(NodeVisitor container, LinearSystem system, ArrayList<ConstraintWidget> elements, int orientation) {
        // offset is the start-anchor index handed to applyChain: 0 for horizontal chains and 2 for
        // vertical ones, with offset + 1 the matching end anchor.
        int offset;
        int chainsSize;
        ChainHead[] chainsArray;
        if (orientation == 0) {
            offset = 0;
            chainsSize = container.horizontalChainCount;
            chainsArray = container.horizontalChains;
        } else {
            offset = 2;
            chainsSize = container.verticalChainCount;
            chainsArray = container.verticalChains;
        }

        // now we go through all chains
        for (int i = 0; i < chainsSize; i++) {
            ChainHead first = chainsArray[i];
            // Each head is refreshed before its first widget is read for the filter check and
            // before applyChain uses it.
            first.refresh();
            // A null list applies every chain. Otherwise only chains whose first widget is in the
            // list are applied.
            if (elements != null && (elements == null || !elements.contains(first.getFirst()))) {
                continue;
            }
            applyChain(container, system, orientation, offset, first);
        }
    }
}
