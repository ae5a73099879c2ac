package unnamed;

public class MatchParentSolver {

    public static boolean[] flags = new boolean[3];

    public static final boolean hasAllFlags(int currentFlags, int expectedFlags) {
        return (currentFlags & expectedFlags) == expectedFlags;
    }

    /**
     * Pins a MATCH_PARENT node to its container's size minus its margins,
     * in each direction where the container does not wrap its content.
     */
    public static void applyMatchParent(NodeVisitor container, ConstraintSystem system, Node node) {
        node.m = -1;
        node.n = -1;

        if (container.T[0] != Node.DimensionBehavior.WRAP_CONTENT && node.T[0] == Node.DimensionBehavior.MATCH_PARENT) {
            // I'm match parent, my size is the size of my parent minus the sum of my margins
            int left = node.I.g;
            int right = container.U() - node.K.g;
            node.I.i = system.q(node.I);
            node.K.i = system.q(node.K);
            system.f(node.I.i, left);
            system.f(node.K.i, right);
            node.m = 2;
            node.C0(left, right);
        }

        if (container.T[1] != Node.DimensionBehavior.WRAP_CONTENT && node.T[1] == Node.DimensionBehavior.MATCH_PARENT) {
            int top = node.J.g;
            int bottom = container.y() - node.L.g;
            node.J.i = system.q(node.J);
            node.L.i = system.q(node.L);
            system.f(node.J.i, top);
            system.f(node.L.i, bottom);
            if (node.f0 > 0 || node.T() == 8) {
                node.M.i = system.q(node.M);
                system.f(node.M.i, top + node.f0);
            }
            node.n = 2;
            node.T0(top, bottom);
        }
    }
}
