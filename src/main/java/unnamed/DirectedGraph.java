package unnamed;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Maps each node to the nodes it depends on. Edge lists are borrowed from a small pool and
 * returned on clear.
 */
public final class DirectedGraph<T> {
  public final Pools.Pool<ArrayList<T>> pool = new Pools.SimplePool<>(10);
  public final SimpleArrayMap<T, ArrayList<T>> adjacency = new SimpleArrayMap<>();
  public final ArrayList<T> sortedResult = new ArrayList<>();
  public final HashSet<T> visited = new HashSet<>();

  // Returns the outgoing edges of the given node, i.e. the nodes that the given node depends on.
  // Note that this doesn't return incoming edges, i.e. nodes that depend on the given node.
  public List<T> getEdges(T node) {
    // Returns null, not an empty list, for a node without edges or one not in the graph.
    return adjacency.get(node);
  }

  // Returns all nodes that have an edge to the given node, i.e. all nodes that have the given
  // node as a child.
  public List<T> getDependents(T node) {
    // Scans every edge list, so the cost grows with the total edge count. Returns null when
    // nothing points to the node.
    final int nodeCount = adjacency.size();
    List<T> dependents = null;
    for (int i = 0; i < nodeCount; i++) {
      List<T> edges = adjacency.valueAt(i);
      if (edges != null && edges.contains(node)) {
        if (dependents == null) {
          dependents = new ArrayList<>();
        }
        dependents.add(adjacency.keyAt(i));
      }
    }
    return dependents;
  }

  public boolean hasDependents(T node) {
    final int nodeCount = adjacency.size();
    for (int i = 0; i < nodeCount; i++) {
      List<T> edges = adjacency.valueAt(i);
      if (edges != null && edges.contains(node)) {
        return true;
      }
    }
    return false;
  }

  public boolean containsNode(T node) {
    return adjacency.containsKey(node);
  }

  public void addNode(T node) {
    if (!adjacency.containsKey(node)) {
      adjacency.put(node, null);
    }
  }

  /**
   * Adds a directed edge between two nodes. Both nodes must be added to the graph prior to
   * being used in an edge.
   */
  public void addEdge(T node, T edge) {
    // Neither duplicate edges nor self edges are rejected, and a self edge makes topologicalSort
    // throw.
    if (!adjacency.containsKey(node) || !adjacency.containsKey(edge)) {
      throw new IllegalArgumentException("All nodes must be present in the graph before "
          + "being added as an edge");
    }

    ArrayList<T> nodeEdges = adjacency.get(node);
    if (nodeEdges == null) {
      nodeEdges = obtainList();
      adjacency.put(node, nodeEdges);
    }

    nodeEdges.add(edge);
  }

  public void clear() {
    final int nodeCount = adjacency.size();
    // Lists go back to the pool before the map is emptied, or they would not be reused.
    for (int i = 0; i < nodeCount; i++) {
      ArrayList<T> entry = adjacency.valueAt(i);
      if (entry != null) {
        recycleList(entry);
      }
    }
    adjacency.clear();
  }

  /**
   * Calculates the topological sort of the graph. This is a DFS-based implementation that
   * simultaneously detects whether or not we have a cyclic dependency. A topological sort
   * is only possible on a Directed Acyclic Graph (DAG). If one is not possible, this method
   * will throw a {@link RuntimeException}.
   */
  public ArrayList<T> topologicalSort() {
    // Returns the shared sortedResult, which the next call overwrites. Dependencies come before
    // dependents: with only A -> B the result is [B, A].
    sortedResult.clear();
    visited.clear();

    final int nodeCount = adjacency.size();
    for (int i = 0; i < nodeCount; i++) {
      visit(adjacency.keyAt(i), sortedResult, visited);
    }
    return sortedResult;
  }

  public final void visit(
      T node,
      ArrayList<T> result,
      HashSet<T> visited) {
    if (result.contains(node)) {
      // Node has already been processed, so we can safely return, as there is no need to process
      // it again.
      return;
    }

    // visited holds only the nodes on the current DFS path, since each is removed once its edges
    // are done. Meeting one again therefore means a cycle.
    if (visited.contains(node)) {
      throw new RuntimeException("This graph contains cyclic dependencies");
    }

    visited.add(node);

    List<T> nodeEdges = adjacency.get(node);
    if (nodeEdges != null) {
      final int size = nodeEdges.size();
      for (int i = 0; i < size; i++) {
        T outgoingEdge = nodeEdges.get(i);
        visit(outgoingEdge, result, visited);
      }
    }
    visited.remove(node);
    result.add(node);
  }

  public final ArrayList<T> obtainList() {
    ArrayList<T> list = pool.acquire();
    if (list == null) {
      list = new ArrayList<>();
    }
    return list;
  }

  public final void recycleList(ArrayList<T> list) {
    // Cleared first so that lists come out of the pool empty.
    list.clear();
    pool.release(list);
  }
}
