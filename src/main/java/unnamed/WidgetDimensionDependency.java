/*
 * A layout solver node that holds a widget's resolved dimension, tagged horizontal or vertical by
 * the kind of run it is built from.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.analyzer.Dependency;
import androidx.constraintlayout.solver.widgets.analyzer.HorizontalWidgetRun;
import androidx.constraintlayout.solver.widgets.analyzer.WidgetRun;

public class WidgetDimensionDependency extends ResolvableNode {
    public int dimensionValue;

    public WidgetDimensionDependency(final WidgetRun context2) {
        super(context2);
        if (context2 instanceof HorizontalWidgetRun) {
            this.kind = ResolvableNode.Kind.HORIZONTAL_DIMENSION;
        }
        else {
            this.kind = ResolvableNode.Kind.VERTICAL_DIMENSION;
        }
    }

    @Override
    public void resolve(final int n) {
        // Resolves only once, so later calls are ignored even with a different value. Each
        // dependent is updated once, with itself passed as the argument.
        if (this.resolved) {
            return;
        }
        this.resolved = true;
        this.value = n;
        for (final Dependency dependency : this.dependents) {
            dependency.update(dependency);
        }
    }
}
