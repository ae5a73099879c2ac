package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/** Settles the task of a crash report handed to the transport. */
public final class TaskResults {

  /** The transport's error fails the task; no error completes it with the report. */
  @SuppressWarnings("unchecked")
  public static void handleFailure(TaskCompletionSource source, ResourceKey report, Exception cause) {
    if (cause != null) {
      source.trySetException(cause);
      return;
    }
    source.trySetResult(report);
  }
}
