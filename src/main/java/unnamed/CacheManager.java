package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the file name that the server gave each downloaded file (from its Content-Disposition), by the
 * download URL and by the cache key it was fetched under.
 */
public final class CacheManager {

    private static CacheManager instance;

    private final ConcurrentHashMap<String, String> namesByUrl = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> namesByKey = new ConcurrentHashMap<>();

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void put(String url, String key, String fileName) {
        namesByUrl.put(url, fileName);
        namesByKey.put(key, fileName);
    }

    /** The name recorded for the file downloaded from {@code url}, else {@code fileName}. */
    public String getCachedPath(String url, String fileName) {
        String name = namesByUrl.get(url);
        return name != null ? name : fileName;
    }

    /** The name recorded for the file fetched under {@code key}, else {@code fileName}. */
    public String findFileName(String key, String fileName) {
        String name = namesByKey.get(key);
        return name != null ? name : fileName;
    }
}
