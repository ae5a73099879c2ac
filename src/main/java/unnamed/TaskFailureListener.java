package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskFailureListener implements FailureListener {

  public final TaskCompletionSource source;
  public final ResourceKey handler;

  public TaskFailureListener(TaskCompletionSource source, ResourceKey handler) {
    this.source = source;
    this.handler = handler;
  }

  public static FailureListener create(TaskCompletionSource source, ResourceKey handler) {
    return new TaskFailureListener(source, handler);
  }

  @Override
  public void onFailure(Exception cause) {
    TaskResults.handleFailure(source, handler, cause);
  }
}
