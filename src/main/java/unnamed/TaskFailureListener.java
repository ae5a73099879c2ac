/*
 * Adapts a transport scheduling callback to a Task. When scheduling reports back, the exception,
 * the stored TaskCompletionSource and the ResourceKey go to TaskResults.handleFailure, which
 * decides how the task ends. create is a factory that returns the callback as its interface type.
 */
package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskFailureListener implements TransportScheduleCallback {

  public final TaskCompletionSource source;
  public final ResourceKey handler;

  public TaskFailureListener(TaskCompletionSource source, ResourceKey handler) {
    this.source = source;
    this.handler = handler;
  }

  public static TransportScheduleCallback create(TaskCompletionSource source, ResourceKey handler) {
    return new TaskFailureListener(source, handler);
  }

  @Override
  public void onSchedule(Exception cause) {
    TaskResults.handleFailure(source, handler, cause);
  }
}
