package unnamed;

import com.annimon.stream.function.Consumer;

public interface Callback<T> extends Consumer<T> {
}
