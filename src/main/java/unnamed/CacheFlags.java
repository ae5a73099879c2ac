/*
 * Each constant is one distinct bit of an int mask; mask 5 (NO_CACHE | OFFLINE) is offline,
 * forbids cache and allows store.
 */
package unnamed;

public enum CacheFlags {
  NO_CACHE(1 << 0),

  NO_STORE(1 << 1),

  OFFLINE(1 << 2);

  public final int flags;

  CacheFlags(int flags) {
    this.flags = flags;
  }

  public static boolean isOffline(int cacheFlags) {
    return (cacheFlags & OFFLINE.flags) != 0;
  }

  public static boolean allowsCache(int cacheFlags) {
    return (cacheFlags & NO_CACHE.flags) == 0;
  }

  public static boolean allowsStore(int cacheFlags) {
    return (cacheFlags & NO_STORE.flags) == 0;
  }
}
