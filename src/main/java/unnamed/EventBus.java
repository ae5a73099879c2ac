/*
 * Declares how callers register typed event handlers, either with default delivery or run on an
 * executor they supply.
 */
package unnamed;

import com.google.firebase.events.EventHandler;

import java.util.concurrent.Executor;

public interface EventBus {

    <T> void subscribe(Class<T> clazz, EventHandler<? super T> func);

    <T> void subscribeOn(Class<T> clazz, Executor executor, EventHandler<? super T> func);
}
