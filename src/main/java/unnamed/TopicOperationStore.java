package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/** Keeps a queue of topic operations in shared preferences. */
public final class TopicOperationStore {

  public final Executor executor;

  public static WeakReference<TopicOperationStore> instance;

  public final SharedPreferences preferences;

  public PersistentOperationQueue topicQueue;

  public TopicOperationStore(SharedPreferences storage, Executor executor) {
    this.executor = executor;
    this.preferences = storage;
  }

  /**
   * Returns the cached instance, or creates and caches a new one if none is held.
   */
  public static synchronized TopicOperationStore getInstance(Context context, Executor executor) {
    TopicOperationStore store = instance != null ? instance.get() : null;

    if (store == null) {
      SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
      store = new TopicOperationStore(preferences, executor);
      store.loadTopicQueue();
      instance = new WeakReference<>(store);
    }
    return store;
  }

  public final synchronized TopicOperation getCurrentOperation() {
    return TopicOperation.fromString(topicQueue.peek());
  }

  public final synchronized void loadTopicQueue() {
    topicQueue =
        PersistentOperationQueue.create(
            preferences,
            "topic_operation_queue",
            ",",
            executor);
  }
  /**
   * Add an operation to the local queue.
   *
   * @return true if it was successfully added and false otherwise.
   */
  public final synchronized boolean enqueueOperation(TopicOperation topicOperation) {
    return topicQueue.add(topicOperation.serialize());
  }

}
