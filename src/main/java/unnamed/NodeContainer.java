/*
 * Keeps a growable list of child constraint widgets and feeds them into constraint-layout
 * grouping. onResult appends children and onCancel clears them; forEachChild adds all children to
 * a WidgetGroup and then follows their dependents; findFirstValidIndex reports the group id
 * already assigned to any child. copy rebuilds the list through a widget-to-copy map.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.analyzer.Grouping;
import androidx.constraintlayout.solver.widgets.analyzer.WidgetGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class NodeContainer extends ConstraintWidget implements PageCallback {
    public ConstraintWidget[] children = new ConstraintWidget[4];
    public int childCount = 0;

    @Override
    public void onResult(final ConstraintWidget node) {
        // Null and the container itself are never added. The array doubles when full: with 4
        // slots, a fifth child grows it to 8.
        if (node != null && node != this) {
            int n = this.childCount + 1;
            if (n > this.children.length) {
                this.children = Arrays.copyOf(this.children, this.children.length * 2);
            }
            this.children[this.childCount] = node;
            ++this.childCount;
        }
    }

    @Override
    public void onCancel() {
        this.childCount = 0;
        // Slots are nulled as well as the count reset, so the removed widgets are no longer
        // referenced.
        Arrays.fill(this.children, null);
    }

    @Override
    public void onUpdate(final ConstraintWidgetContainer nodeVisitor) {
    }

    /**
     * All children join the group before any dependents are searched. n is the orientation passed
     * on to Grouping.findDependents.
     */
    public void forEachChild(final ArrayList<WidgetGroup> array, final int n, final WidgetGroup nodeConsumer) {
        for (int i = 0; i < this.childCount; ++i) {
            nodeConsumer.add(this.children[i]);
        }
        for (int j = 0; j < this.childCount; ++j) {
            Grouping.findDependents(this.children[j], n, array, nodeConsumer);
        }
    }

    /**
     * n selects the orientation: 0 reads horizontalGroup and 1 reads verticalGroup. The first
     * child already in a group (not -1) decides the result; -1 means none is, and so does any
     * other n.
     */
    public int findFirstValidIndex(final int n) {
        for (int i = 0; i < this.childCount; ++i) {
            final ConstraintWidget node = this.children[i];
            if (n == 0) {
                final int group = node.horizontalGroup;
                if (group != -1) {
                    return group;
                }
            }
            if (n == 1) {
                final int group = node.verticalGroup;
                if (group != -1) {
                    return group;
                }
            }
        }
        return -1;
    }

    @Override
    public void copy(final ConstraintWidget node, final HashMap<ConstraintWidget, ConstraintWidget> map) {
        super.copy(node, map);
        final NodeContainer nodeContainer = (NodeContainer)node;
        // Children are looked up in the map, and a child with no mapped copy comes back null,
        // which onResult skips.
        this.childCount = 0;
        for (int i = 0; i < nodeContainer.childCount; ++i) {
            this.onResult(map.get(nodeContainer.children[i]));
        }
    }
}
