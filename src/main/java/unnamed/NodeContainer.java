package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class NodeContainer extends Node implements PageCallback {
    public Node[] children = new Node[4];
    public int childCount = 0;

    @Override
    public void onResult(final Node node) {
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
        Arrays.fill(this.children, null);
    }

    @Override
    public void onUpdate(final NodeVisitor nodeVisitor) {
    }

    public void forEachChild(final ArrayList<NodeConsumer> array, final int n, final NodeConsumer nodeConsumer) {
        for (int i = 0; i < this.childCount; ++i) {
            nodeConsumer.add(this.children[i]);
        }
        for (int j = 0; j < this.childCount; ++j) {
            NodeUtils.findDependents(this.children[j], n, array, nodeConsumer);
        }
    }

    public int findFirstValidIndex(final int n) {
        for (int i = 0; i < this.childCount; ++i) {
            final Node node = this.children[i];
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
    public void copyFrom(final Node node, final HashMap<Node, Node> map) {
        super.copyFrom(node, map);
        final NodeContainer nodeContainer = (NodeContainer)node;
        this.childCount = 0;
        for (int i = 0; i < nodeContainer.childCount; ++i) {
            this.onResult(map.get(nodeContainer.children[i]));
        }
    }
}
