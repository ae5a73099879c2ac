/*
 * Merges requests that share an authorized entity and scope into one Task. The first caller's
 * RequestStarter runs, and later callers with the same pair get that pending Task back. When the
 * task finishes, a continuation on the given executor calls removeRequest, which drops the map
 * entry and passes the task through unchanged, so the next call starts a fresh request. Both
 * methods are synchronized on the instance, and that guards the ArrayMap.
 */
package unnamed;

import android.util.Log;
import android.util.Pair;

import androidx.collection.ArrayMap;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Map;
import java.util.concurrent.Executor;

public class RequestDeduplicator {

  /**
   * Starts a new request when none is pending for the same key.
   */
  public interface RequestStarter {
    Task<InstanceIdResult> start();
  }

  // Pending requests keyed by authorized entity and scope.
  public final Map<Pair<String, String>, Task<InstanceIdResult>> requests = new ArrayMap<>();

  public final Executor executor;

  public RequestDeduplicator(Executor executor) {
    this.executor = executor;
  }

  public synchronized Task<InstanceIdResult> fetchDeduplicated(
      String authorizedEntity, String scope, RequestStarter requester) {
    Pair<String, String> key = new Pair<>(authorizedEntity, scope);

    Task<InstanceIdResult> existingTask = requests.get(key);
    if (existingTask != null) {
      if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
        String keyString = String.valueOf(key);
        // The message is built but not logged
        new StringBuilder(String.valueOf(keyString).length() + 29)
            .append("Joining ongoing request for: ").append(keyString).toString();
      }
      return existingTask;
    }

    if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
      String keyString = String.valueOf(key);
      // The message is built but not logged
      new StringBuilder(String.valueOf(keyString).length() + 24)
          .append("Making new request for: ").append(keyString).toString();
    }

    // continueWithTask runs whether the request succeeds or fails, so the entry is removed in both
    // cases. Callers still see the original result or exception.
    Task<InstanceIdResult> newTask =
        requester.start().continueWithTask(executor, task -> removeRequest(key, task));

    requests.put(key, newTask);
    return newTask;
  }

  public final synchronized Task<InstanceIdResult> removeRequest(Pair<String, String> pair,
      Task<InstanceIdResult> task) {
    requests.remove(pair);
    return task;
  }
}
