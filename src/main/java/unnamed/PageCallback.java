/*
 * Callback with result, cancel and update hooks that take constraint-layout solver widgets.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;

public interface PageCallback {
    void onResult(ConstraintWidget node);
    void onCancel();
    void onUpdate(ConstraintWidgetContainer visitor);
}
