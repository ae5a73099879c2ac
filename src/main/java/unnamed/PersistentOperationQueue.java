package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

/** A queue of strings kept in shared preferences under the queue's name, joined by a separator. */
public final class PersistentOperationQueue {

  public final SharedPreferences preferences;
  public final String queueName;
  public final String separator;
  public final Executor executor;
  public final ArrayDeque<String> items = new ArrayDeque<>();

  public PersistentOperationQueue(
      SharedPreferences preferences, String queueName, String separator, Executor executor) {
    this.preferences = preferences;
    this.queueName = queueName;
    this.separator = separator;
    this.executor = executor;
  }

  /** A queue holding the items stored under queueName. */
  public static PersistentOperationQueue create(
      SharedPreferences preferences, String queueName, String separator, Executor executor) {
    PersistentOperationQueue queue =
        new PersistentOperationQueue(preferences, queueName, separator, executor);
    for (String item : preferences.getString(queueName, "").split(Pattern.quote(separator))) {
      if (!item.isEmpty()) {
        queue.items.add(item);
      }
    }
    return queue;
  }

  /** The head of the queue, or null when it is empty. */
  public synchronized String peek() {
    return items.peek();
  }

  /** Adds an item and stores the queue on the executor; an empty item or one holding the separator can't be stored. */
  public synchronized boolean add(String item) {
    if (TextUtils.isEmpty(item) || item.contains(separator)) {
      return false;
    }
    items.add(item);
    final String stored = TextUtils.join(separator, items);
    executor.execute(() -> preferences.edit().putString(queueName, stored).commit());
    return true;
  }
}
