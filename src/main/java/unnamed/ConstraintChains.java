package unnamed;

import java.util.ArrayList;

/**
 * Builds solver constraints for chains of nodes linked along one orientation. nextIndex selects
 * each node's start anchor, and nextIndex + 1 is always the matching end anchor.
 */
public class ConstraintChains {

    /**
     * Adds the constraints of a single chain to the solver
     */
    public static void applyChain(NodeVisitor container, ConstraintSystem system, int orientation, int nextIndex, ChainHead chainHead) {
        // The steps run in a fixed order: link each member to its predecessor, bound the last
        // visible node, share space among match-constraint members by weight, then place the
        // visible nodes by chain style. applyChains calls refresh() on the head before calling
        // this.
        Node begin = chainHead.first;
        Node end = chainHead.last;
        Node firstVisible = chainHead.firstVisible;
        Node lastVisible = chainHead.lastVisible;
        Node head = chainHead.head;
        float totalWeight = chainHead.totalWeight;
        Node firstMatch = chainHead.firstMatch;
        Node lastMatch = chainHead.lastMatch;
        // True only when the container wraps its content along this orientation; it adds
        // constraints that keep members inside the container.
        boolean offset = container.dimensionBehaviors[orientation] == Node.DimensionBehavior.WRAP_CONTENT;
        boolean isChainSpread;
        boolean isChainSpreadInside;
        boolean isChainPacked;
        // Orientation 0 reads the head's horizontal style and any other value reads the vertical
        // one. Styles 0, 1 and 2 each set one flag; any other style leaves all three false.
        if (orientation == 0) {
            isChainSpread = head.horizontalChainStyle == 0;
            isChainSpreadInside = head.horizontalChainStyle == 1;
            isChainPacked = head.horizontalChainStyle == 2;
        } else {
            isChainSpread = head.verticalChainStyle == 0;
            isChainSpreadInside = head.verticalChainStyle == 1;
            isChainPacked = head.verticalChainStyle == 2;
        }
        boolean done = false;
        Node current = begin;
        // The walk follows a member's end anchor to the next node only if that node's start anchor
        // targets back to it; a one-sided link ends the walk.
        do {
            Node next = null;
            ConstraintAnchor anchor = current.anchors[nextIndex];
            // Strength is 1 for packed chains and 4 otherwise. Packed members after begin that are
            // not the first visible node get 8.
            int strength = isChainPacked ? 1 : 4;
            int margin = anchor.getMargin();
            boolean mcsOutside =
                    current.dimensionBehaviors[orientation]
                            == Node.DimensionBehavior.MATCH_CONSTRAINT
                    && current.matchConstraintDefaults[orientation] == 0;
            // Later members add the margin of the previous member's facing anchor, so gaps of 8
            // and 4 give 12. The first member keeps its own margin only.
            if (anchor.target != null && current != begin) {
                margin += anchor.target.getMargin();
            }
            if (isChainPacked && current != begin && current != firstVisible) {
                strength = 8;
            }
            // Each connected start anchor gets an inequality at strength 6 for the first visible
            // node, or 8 otherwise, plus an equality at the chosen strength.
            if (anchor.target != null) {
                if (current == firstVisible) {
                    system.addGreaterThan(anchor.solverVariable, anchor.target.solverVariable, margin, 6);
                } else {
                    system.addGreaterThan(anchor.solverVariable, anchor.target.solverVariable, margin, 8);
                }
                // Match-constraint members with default 0 are linked at strength 5 unless the
                // chain is packed.
                if (mcsOutside && !isChainPacked) {
                    strength = 5;
                }
                system.addEquality(anchor.solverVariable, anchor.target.solverVariable, margin, strength);
            }
            // In a wrap-content container, a visible match-constraint member keeps end >= start,
            // and every member's start stays at or after the container's start.
            if (offset) {
                if (current.getVisibility() != 8
                        && current.dimensionBehaviors[orientation]
                                == Node.DimensionBehavior.MATCH_CONSTRAINT) {
                    ConstraintAnchor[] a = current.anchors;
                    int r = nextIndex + 1;
                    system.addGreaterThan(a[r].solverVariable, a[nextIndex].solverVariable, 0, 5);
                }
                system.addGreaterThan(current.anchors[nextIndex].solverVariable, container.anchors[nextIndex].solverVariable, 0, 8);
            }
            Node newNext = current.anchors[nextIndex + 1].target != null ? current.anchors[nextIndex + 1].target.owner : null;
            if (newNext != null && newNext.anchors[nextIndex].target != null && newNext.anchors[nextIndex].target.owner == current) {
                next = newNext;
            }
            if (next != null) {
                current = next;
            } else {
                done = true;
            }
        } while (!done);

        // Skipped when no node is visible or the last member's end is unconnected. Margins are
        // negated because they are measured inward from the end target.
        if (lastVisible != null
                && end.anchors[nextIndex + 1].target != null) {
            ConstraintAnchor anchor = lastVisible.anchors[nextIndex + 1];

            // Pinning at strength 5 applies only to a match-constraint last visible node with
            // default 0, in a chain that is not packed, whose end targets the container. Packed
            // chains ending on the container pin at strength 4 instead.
            boolean addBarrierConnection = false;
            if (lastVisible.dimensionBehaviors[orientation] == Node.DimensionBehavior.MATCH_CONSTRAINT) {
                if (lastVisible.matchConstraintDefaults[orientation] == 0) {
                    if (!isChainPacked && anchor.target.owner == container) {
                        addBarrierConnection = true;
                    }
                }
            }
            if (addBarrierConnection) {
                system.addEquality(anchor.solverVariable, anchor.target.solverVariable, -anchor.getMargin(), 5);
            } else if (isChainPacked && anchor.target.owner == container) {
                system.addEquality(anchor.solverVariable, anchor.target.solverVariable, -anchor.getMargin(), 4);
            }
            // Added in every case this block runs, keeping the last visible end at or before the
            // chain end's target minus the margin.
            system.addLowerThan(anchor.solverVariable, end.anchors[nextIndex + 1].target.solverVariable, -anchor.getMargin(), 6);
        }

        // Grows the wrap-content container so its end is at least the chain end plus that anchor's
        // margin.
        if (offset) {
            system.addGreaterThan(container.anchors[nextIndex + 1].solverVariable, end.anchors[nextIndex + 1].solverVariable, end.anchors[nextIndex + 1].getMargin(), 8);
        }

        // Weighted sharing needs at least two match widgets; with one there is nothing to relate
        // it to.
        ArrayList<Node> listMatchConstraintsWidget = chainHead.matchWidgets;
        if (listMatchConstraintsWidget != null) {
            int size = listMatchConstraintsWidget.size();
            if (size > 1) {
                // With undefined weights and no complex ones, the total is the member count, and
                // every negative weight counts as 1.
                float totalWeightForMatchedWidget = (chainHead.hasUndefinedWeights && !chainHead.hasComplexWeights) ? chainHead.size : totalWeight;
                Node previous = null;
                float previousWeight = 0.0f;
                for (int i = 0; i < size; i++) {
                    Node current_ = listMatchConstraintsWidget.get(i);
                    float currentWeight = current_.matchWeights[orientation];
                    // A negative weight marks an undefined weight. With complex weights such a
                    // node gets zero size at strength 4 and gets no ratio row; otherwise it counts
                    // as weight 1.
                    if (currentWeight < 0) {
                        if (chainHead.hasComplexWeights) {
                            system.addEquality(current_.anchors[nextIndex + 1].solverVariable,
                                    current_.anchors[nextIndex].solverVariable,
                                    0, 4);
                            continue;
                        } else {
                            currentWeight = 1.0f;
                        }
                    }
                    // A zero weight pins the node to zero size at strength 8. The node does not
                    // become previous, so ratio rows link only weighted nodes.
                    if (currentWeight == 0) {
                        system.addEquality(current_.anchors[nextIndex + 1].solverVariable,
                                current_.anchors[nextIndex].solverVariable, 0, 8);
                        continue;
                    }
                    // Each weighted node after the first gets one row relating its size to the
                    // previous weighted node using both weights and the total.
                    if (previous != null) {
                        SolverVariable begin2 = previous.anchors[nextIndex].solverVariable;
                        SolverVariable end2 = previous.anchors[nextIndex + 1].solverVariable;
                        SolverVariable begin3 = current_.anchors[nextIndex].solverVariable;
                        SolverVariable end3 = current_.anchors[nextIndex + 1].solverVariable;
                        SolverRow row = system.createRow();
                        row.initRow(previousWeight, totalWeightForMatchedWidget, currentWeight, begin2, end2, begin3, end3);
                        system.addConstraint(row);

                    }
                    previousWeight = currentWeight;
                    previous = current_;
                }
            }
        }
        // For a packed chain or a single visible node, the visible block is centered between the
        // outer targets at strength 7 using the head's bias. Nothing is added unless both chain
        // ends are connected.
        if (firstVisible != null && (firstVisible == lastVisible || isChainPacked)) {
            ConstraintAnchor beginAnchor = begin.anchors[nextIndex];
            ConstraintAnchor endAnchor = end.anchors[nextIndex + 1];
            SolverVariable beginTarget = beginAnchor.target != null ? beginAnchor.target.solverVariable : null;
            SolverVariable endTarget = endAnchor.target != null ? endAnchor.target.solverVariable : null;
            ConstraintAnchor firstVisibleAnchor = firstVisible.anchors[nextIndex];
            ConstraintAnchor lastVisibleAnchor = lastVisible.anchors[nextIndex + 1];
            if (beginTarget != null && endTarget != null) {
                float bias = orientation == 0 ? head.horizontalBias : head.verticalBias;
                int endStrength = 7;
                int marginLeft = firstVisibleAnchor.getMargin();
                int marginRight = lastVisibleAnchor.getMargin();
                system.addCentering(firstVisibleAnchor.solverVariable, beginTarget, marginLeft, bias, endTarget, lastVisibleAnchor.solverVariable, marginRight, endStrength);
            }
        } else if (isChainSpread && firstVisible != null) {
            // Spread style centers each visible node with bias 0.5 between the previous visible
            // node's end and the next visible node's start. The first node uses begin's target and
            // the last uses end's target. Nodes with visibility 8 are skipped as next and never
            // become previous.
            int visibleSize = chainHead.size;
            // True only when every member is visible and the chain is non-empty; this raises the
            // centering strength from 5 to 8.
            boolean wrapContent = visibleSize > 0 && chainHead.visibleSize == visibleSize;
            Node previous = firstVisible;
            Node widget = firstVisible;
            while (widget != null) {
                Node next = widget.nextChainMembers[orientation];
                while (next != null && next.getVisibility() == 8) {
                    next = next.nextChainMembers[orientation];
                }
                if (next != null || widget == lastVisible) {
                    ConstraintAnchor beginAnchor = widget.anchors[nextIndex];
                    SolverVariable beginTarget = beginAnchor.solverVariable;
                    SolverVariable beginParent = beginAnchor.target != null ? beginAnchor.target.solverVariable : null;
                    if (previous != widget) {
                        beginParent = previous.anchors[nextIndex + 1].solverVariable;
                    } else if (widget == firstVisible && previous == widget) {
                        beginParent = begin.anchors[nextIndex].target != null ? begin.anchors[nextIndex].target.solverVariable : null;
                    }
                    int nextBegin = nextIndex + 1;
                    ConstraintAnchor[] anchors = widget.anchors;
                    int marginWidget = beginAnchor.getMargin();
                    int marginNext = anchors[nextBegin].getMargin();
                    ConstraintAnchor nextVisibleAnchor;
                    SolverVariable end_;
                    SolverVariable target;
                    if (next != null) {
                        nextVisibleAnchor = next.anchors[nextIndex];
                        target = nextVisibleAnchor.solverVariable;
                        end_ = anchors[nextBegin].solverVariable;
                    } else {
                        nextVisibleAnchor = end.anchors[nextBegin].target;
                        target = nextVisibleAnchor != null ? nextVisibleAnchor.solverVariable : null;
                        end_ = anchors[nextBegin].solverVariable;
                    }
                    if (nextVisibleAnchor != null) {
                        marginNext += nextVisibleAnchor.getMargin();
                    }
                    if (previous != null) {
                        marginWidget += previous.anchors[nextBegin].getMargin();
                    }
                    // The outermost visible nodes use only their own outer margin, replacing the
                    // summed margins computed above.
                    if (beginTarget != null && beginParent != null && target != null && end_ != null) {
                        if (widget == firstVisible) {
                            marginWidget = firstVisible.anchors[nextIndex].getMargin();
                        }
                        int endStrength = 5;
                        if (widget == lastVisible) {
                            marginNext = lastVisible.anchors[nextBegin].getMargin();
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
            Node previous = firstVisible;
            Node widget = firstVisible;
            while (widget != null) {
                Node next = widget.nextChainMembers[orientation];
                while (next != null && next.getVisibility() == 8) {
                    next = next.nextChainMembers[orientation];
                }
                if (widget != firstVisible && widget != lastVisible && next != null) {
                    if (next == lastVisible) {
                        next = null;
                    }
                    ConstraintAnchor beginAnchor = widget.anchors[nextIndex];
                    SolverVariable beginTarget = beginAnchor.solverVariable;
                    SolverVariable beginParent = beginAnchor.target != null ? beginAnchor.target.solverVariable : null;
                    ConstraintAnchor previousAnchor = previous.anchors[nextIndex + 1];
                    SolverVariable beginPrevious = previousAnchor.solverVariable;
                    int marginWidget = beginAnchor.getMargin();
                    int marginNext = widget.anchors[nextIndex + 1].getMargin();
                    ConstraintAnchor nextVisibleAnchor;
                    SolverVariable end_;
                    SolverVariable target;
                    if (next != null) {
                        nextVisibleAnchor = next.anchors[nextIndex];
                        end_ = nextVisibleAnchor.solverVariable;
                        target = nextVisibleAnchor.target != null ? nextVisibleAnchor.target.solverVariable : null;
                    } else {
                        nextVisibleAnchor = lastVisible.anchors[nextIndex];
                        end_ = nextVisibleAnchor != null ? nextVisibleAnchor.solverVariable : null;
                        target = widget.anchors[nextIndex + 1].solverVariable;
                    }
                    if (nextVisibleAnchor != null) {
                        marginNext += nextVisibleAnchor.getMargin();
                    }
                    if (previous != null) {
                        marginWidget += previous.anchors[nextIndex + 1].getMargin();
                    }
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
            // The outer visible nodes are pinned to the chain's outer targets at strength 5. With
            // a single visible node it is centered between both targets instead.
            ConstraintAnchor firstVisibleAnchor = firstVisible.anchors[nextIndex];
            ConstraintAnchor begin2 = begin.anchors[nextIndex].target;
            ConstraintAnchor endNextVisibleAnchor = lastVisible.anchors[nextIndex + 1];
            ConstraintAnchor end_ = end.anchors[nextIndex + 1].target;
            if (begin2 != null) {
                if (firstVisible != lastVisible) {
                    system.addEquality(firstVisibleAnchor.solverVariable, begin2.solverVariable, firstVisibleAnchor.getMargin(), 5);
                } else if (end_ != null) {
                    system.addCentering(firstVisibleAnchor.solverVariable, begin2.solverVariable, firstVisibleAnchor.getMargin(), 0.5f, endNextVisibleAnchor.solverVariable, end_.solverVariable, endNextVisibleAnchor.getMargin(), 5);
                }
            }
            if (end_ != null && firstVisible != lastVisible) {
                system.addEquality(endNextVisibleAnchor.solverVariable, end_.solverVariable, -endNextVisibleAnchor.getMargin(), 5);
            }
        }
        // With two or more visible nodes, the span from the first visible start to the last
        // visible end is also centered between the outer targets. If the chain ends on a hidden
        // node, the end target comes from that node.
        if ((isChainSpread || isChainSpreadInside) && firstVisible != null && firstVisible != lastVisible) {
            ConstraintAnchor beginAnchor = firstVisible.anchors[nextIndex];
            ConstraintAnchor firstVisibleStartAnchor = lastVisible.anchors[nextIndex + 1];
            SolverVariable beginTarget = beginAnchor.target != null ? beginAnchor.target.solverVariable : null;
            SolverVariable endTarget = firstVisibleStartAnchor.target != null ? firstVisibleStartAnchor.target.solverVariable : null;
            if (end != lastVisible) {
                ConstraintAnchor endAnchor = end.anchors[nextIndex + 1];
                endTarget = endAnchor.target != null ? endAnchor.target.solverVariable : null;
            }
            ConstraintAnchor a = beginAnchor;
            ConstraintAnchor b = firstVisibleStartAnchor;
            if (firstVisible == lastVisible) {
                a = firstVisible.anchors[nextIndex];
                b = firstVisible.anchors[nextIndex + 1];
            }
            if (beginTarget != null && endTarget != null) {
                Node lastVisibleNode = lastVisible != null ? lastVisible : end;
                system.addCentering(a.solverVariable, beginTarget, a.getMargin(), 0.5f, endTarget, b.solverVariable, lastVisibleNode.anchors[nextIndex + 1].getMargin(), 5);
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
    public static void applyChains(NodeVisitor container, ConstraintSystem system, ArrayList<Node> elements, int orientation) {
        // Orientation 0 uses anchor index 0 and the horizontal chains; any other value uses index
        // 2 and the vertical chains.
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
            // Every chain is refreshed before filtering, including chains that are skipped.
            first.refresh();
            // A null list applies all chains. Otherwise only chains whose first node is in the
            // list are applied.
            if (elements != null && (elements == null || !elements.contains(first.first))) {
                continue;
            }
            applyChain(container, system, orientation, offset, first);
        }
    }
}
