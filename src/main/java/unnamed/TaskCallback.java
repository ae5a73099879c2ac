package unnamed;

public interface TaskCallback {
    boolean onSuccess(StateEntry entry);
    boolean onFailure(StateEntry entry, Exception exception);
}
