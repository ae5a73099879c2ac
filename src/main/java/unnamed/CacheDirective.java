/*
 * Bit flags for cache directives: each constant holds its own bit, and the static checks test
 * whether that bit is set in a combined int.
 */
package unnamed;

public enum CacheDirective {
    NO_CACHE(1),
    NO_STORE(2);

    public final int value;

    CacheDirective(int value) {
        this.value = value;
    }

    public static boolean isNoCache(int flags) {
        return (flags & CacheDirective.NO_CACHE.value) != 0;
    }

    public static boolean isNoStore(int flags) {
        return (flags & CacheDirective.NO_STORE.value) != 0;
    }

}
