package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;

/**
 * A solver container with the lists of its horizontal and vertical chains that
 * ConstraintChains.applyChains goes through (the first count entries of each array).
 */
public class NodeVisitor extends ConstraintWidgetContainer {
    public ChainHead[] horizontalChains = new ChainHead[0];
    public ChainHead[] verticalChains = new ChainHead[0];
    public int horizontalChainCount;
    public int verticalChainCount;
}
