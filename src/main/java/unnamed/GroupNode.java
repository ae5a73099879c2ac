/*
 * A ConstraintWidget that holds child widgets and keeps their parent links in step. Adding a child
 * detaches it from its previous parent and then makes this node its parent; removeChild clears
 * that link. updateChildren walks nested groups recursively, and resetSolverVariables passes the
 * solver cache down to each direct child.
 */
package unnamed;

import androidx.constraintlayout.solver.Cache;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class GroupNode extends ConstraintWidget {

    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    public void addChild(ConstraintWidget component) {
        children.add(component);

        // Any previous parent must be a GroupNode, or this cast throws.
        if (component.getParent() != null) {
            ((GroupNode) component.getParent()).removeChild(component);
        }

        component.setParent(this);
    }

    public ArrayList<ConstraintWidget> getChildren() {
        return children;
    }

    public void updateChildren() {
        if (children == null) {
            return;
        }

        final int count = children.size();

        for (int i = 0; i < count; i++) {
            ConstraintWidget child = children.get(i);

            if (child instanceof GroupNode) {
                ((GroupNode) child).updateChildren();
            }
        }
    }

    public void removeChild(ConstraintWidget component) {
        children.remove(component);
        component.setParent(null);
    }

    public void removeAllChildren() {
        // Unlike removeChild, this leaves the parent links of the removed children unchanged.
        children.clear();
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    @Override
    public void resetSolverVariables(Cache context) {
        super.resetSolverVariables(context);
        final int count = children.size();

        for (int i = 0; i < count; i++) {
            children.get(i).resetSolverVariables(context);
        }
    }

}
