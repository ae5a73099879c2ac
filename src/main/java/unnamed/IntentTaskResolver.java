/*
 * Declares a resolver that turns an Intent into an asynchronous Task giving an Integer.
 */
package unnamed;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public interface IntentTaskResolver {
    Task<Integer> resolveIntent(Intent intent);
}
