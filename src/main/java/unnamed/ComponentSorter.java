/*
 * Checks that a list of Firebase components has no cycle among their required dependencies.
 * buildGraph turns the components into nodes linked by dependency and dependent edges, keyed by
 * each provided interface. sortComponents then removes, one at a time, nodes that nothing depends
 * on, and throws DependencyCycleException listing the components left in a cycle when not every
 * component was visited. The list passed in is not reordered.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.DependencyCycleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComponentSorter {

    /**
     * 首先构建完成的依赖图，然后是拓扑排序，假定构建出完整的组件依赖图，其中起点是不被任何组件依赖的组件
     */
    public static void sortComponents(List<Component<?>> components) {
        Set<Node> componentNodes = buildGraph(components);
        Set<Node> roots = findRoots(componentNodes); // Start by finding the roots.
        int visitedCount = 0;
        while (!roots.isEmpty()) {
            Node root = roots.iterator().next();
            roots.remove(root);
            visitedCount++;
            // Removing the root from each dependency's dependents makes that dependency a root
            // once everything depending on it is gone; if A depends on B and B on C, A is visited,
            // then B, then C, for a count of 3.
            for (Node child : root.getDependencies()) {
                child.removeDependent(root);
                if (child.hasNoDependents()) {
                    roots.add(child);
                }
            }
        }
        // Equal counts mean every node was reached; a node in a cycle always keeps a dependent
        // inside the cycle and so never becomes a root.
        if (visitedCount == components.size()) {
            return; // Components are in topological order.
        }

        List componentsInCycle = new ArrayList<>();
        for (Node componentNode : componentNodes) {
            // A leftover node that still has both dependents and dependencies lies in a cycle;
            // leftovers with no dependencies of their own, reached only from a cycle, are not
            // reported.
            if (!componentNode.hasNoDependents() && !componentNode.hasNoDependencies()) {
                componentsInCycle.add(componentNode.getComponent());
            }
        }
        throw new DependencyCycleException(componentsInCycle);
    }

    /**
     * Finds all {@link Node}s in the graph that no other node depends on.
     */
    public static Set<Node> findRoots(Set<Node> componentNodes) {
        Set<Node> roots = new HashSet<>();
        for (Node node : componentNodes) {
            if (node.hasNoDependents()) {
                roots.add(node);
            }
        }
        return roots;
    }

    /**
     * Builds one node per component; a component that provides several interfaces is one node in
     * several key sets, and the final HashSet merges them.
     */
    public static Set<Node> buildGraph(List<Component<?>> components) {
        Map<Key, Set<Node>> keyMap = new HashMap<>(components.size());
        // 拆解出每个组件的每个接口
        for (Component<?> component : components) {
            Node node = new Node(component);
            for (Class<?> anInterface : component.getProvidedInterfaces()) {
                // A provided interface is keyed as direct unless the component is a value
                // component, and only direct keys may have several providers.
                Key key = new Key(anInterface, !component.isValue());
                if (!keyMap.containsKey(key)) {
                    keyMap.put(key, new HashSet<>());
                }
                // 接口对应的map
                Set<Node> nodes = keyMap.get(key);
                // A second provider for a non-direct key is rejected.
                if (!nodes.isEmpty() && !Key.isDirect(key)) {
                    throw new IllegalArgumentException(
                            String.format("Multiple components provide %s.", anInterface));
                }
                nodes.add(node);
            }
        }
        // For all dependencies of all registered components, add corresponding
        // dependency edges in our components graph.
        // 填补完整的依赖图
        for (Set<Node> nodes : keyMap.values()) {
            for (Node node : nodes) {
                // component的dependency只可能是interface
                for (Dependency dependency : node.getComponent().getDependencies()) {
                    // 非必要依赖，可忽略
                    if (!dependency.isRequired()) {
                        continue;
                    }
                    // The dependency's set flag selects the key, so a set dependency links to
                    // every provider of the direct key, and any other dependency links to the
                    // single non-direct provider.
                    Key key = new Key(dependency.getInterface(), dependency.isSet());
                    Set<Node> dependencyNodes = keyMap.get(key);
                    // 依赖项未提供，跳过
                    if (dependencyNodes == null) {
                        continue;
                    }
                    for (Node dependencyNode : dependencyNodes) {
                        // A node listed under several keys is visited once per key, but the sets
                        // keep each edge only once.
                        node.addDependency(dependencyNode);
                        dependencyNode.addDependent(node);
                    }
                }
            }
        }
        Set<Node> allNodes = new HashSet<>();
        for (Set<Node> nodes : keyMap.values()) {
            allNodes.addAll(nodes);
        }
        return allNodes;
    }


    /**
     * Identifies a provided interface together with the direct flag; both take part in equals and
     * hashCode.
     */
    public static class Key {

        public final Class<?> type;

        public final boolean direct;

        public Key(Class<?> type, boolean direct) {
            this.type = type;
            this.direct = direct;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Key)) {
                return false;
            }
            Key other = (Key) obj;
            return other.type.equals(type) && other.direct == direct;
        }

        @Override
        public int hashCode() {
            // Mixes the class hash and the flag using the multiplier 1000003, so keys for the same
            // class with different flags usually hash apart.
            return 1000003 * (type.hashCode() ^ 1000003) ^ Boolean.valueOf(direct).hashCode();
        }

        public static boolean isDirect(Key key) {
            return key.direct;
        }
    }

    /**
     * Nodes compare by identity, so two components never merge even when they are equal;
     * dependencies point to the providers this component needs, and dependents point to the
     * components that need it.
     */
    public static class Node {

        public final Component<?> component;
        public final Set<Node> dependencies = new HashSet<>();
        public final Set<Node> dependents = new HashSet<>();

        public Node(Component<?> component) {
            this.component = component;
        }

        public void addDependency(Node node) {
            dependencies.add(node);
        }

        public void addDependent(Node node) {
            dependents.add(node);
        }

        public Component<?> getComponent() {
            return component;
        }

        public Set<Node> getDependencies() {
            return dependencies;
        }

        public boolean hasNoDependencies() {
            return dependencies.isEmpty();
        }

        public boolean hasNoDependents() {
            return dependents.isEmpty();
        }

        public void removeDependent(Node node) {
            dependents.remove(node);
        }
    }
}
