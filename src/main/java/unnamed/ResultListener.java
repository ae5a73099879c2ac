/*
 * Callback that receives one Firebase event through onResult.
 */
package unnamed;

import com.google.firebase.events.Event;

public interface ResultListener {
    void onResult(Event event);
}
