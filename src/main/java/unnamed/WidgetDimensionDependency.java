package unnamed;

public class WidgetDimensionDependency extends ResolvableNode {
    public int dimensionValue;

    public WidgetDimensionDependency(final Context2 context2) {
        super(context2);
        if (context2 instanceof HorizontalRun) {
            this.kind = ResolvableNode.Kind.HORIZONTAL_DIMENSION;
        }
        else {
            this.kind = ResolvableNode.Kind.VERTICAL_DIMENSION;
        }
    }

    @Override
    public void resolve(final int n) {
        if (this.resolved) {
            return;
        }
        this.resolved = true;
        this.value = n;
        for (final NodeDependency dependency : this.dependents) {
            dependency.update(dependency);
        }
    }
}
