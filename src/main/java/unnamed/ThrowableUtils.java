/*
 * Helpers that rethrow throwables: unchecked ones pass through unchanged, and others are either
 * wrapped or thrown as they are without being declared.
 */
package unnamed;

import com.google.common.base.Preconditions;

public final class ThrowableUtils {

    /**
     * A null argument is rejected. An Error or RuntimeException is rethrown as is, and anything
     * else is wrapped in a RuntimeException. The return type lets callers write throw
     * propagate(e), so the compiler sees the path end.
     */
    public static RuntimeException propagate(Throwable throwable) {
        Preconditions.checkNotNull(throwable);
        throwIfUnchecked(throwable);

        throw new RuntimeException(throwable);
    }

    public static <X extends Throwable> void throwIfInstanceOf(Throwable throwable, Class<X> declaredType) {
        // A null throwable or one of another type is ignored, and the method simply returns.
        if (throwable != null && declaredType.isInstance(throwable)) {
            throw ThrowableUtils.<RuntimeException>sneakyThrow(declaredType.cast(throwable));
        }
    }

    public static void throwIfUnchecked(Throwable throwable) {
        throwIfInstanceOf(throwable, java.lang.Error.class);
        throwIfInstanceOf(throwable, java.lang.RuntimeException.class);
    }

    // rethrows any throwable without declaring its checked type
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception escapes unchanged while
        // callers pick T as RuntimeException and need no throws clause.
        throw (T) thrown;
    }
}
