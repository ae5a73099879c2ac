package unnamed;

import androidx.constraintlayout.solver.widgets.analyzer.Dependency;
import androidx.constraintlayout.solver.widgets.analyzer.WidgetRun;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a widget run that takes one value, and tells the dependents waiting on it when it does.
 */
public abstract class ResolvableNode {
    public enum Kind { HORIZONTAL_DIMENSION, VERTICAL_DIMENSION }

    public final WidgetRun run;
    public Kind kind;
    public int value;
    public boolean resolved;
    public List<Dependency> dependents = new ArrayList<>();

    public ResolvableNode(WidgetRun run) {
        this.run = run;
    }

    public abstract void resolve(int value);
}
