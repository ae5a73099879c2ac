package unnamed;

import java.util.concurrent.Executor;

public interface EventBus {

    <T> void subscribe(Class<T> clazz, Subscriber<? super T> func);

    <T> void subscribeOn(Class<T> clazz, Executor executor, Subscriber<? super T> func);
}
