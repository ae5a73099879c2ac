package unnamed;

public interface PageCallback {
    void onResult(Node node);
    void onCancel();
    void onUpdate(NodeVisitor visitor);
}
