package unnamed;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * The images shown lately, kept in memory by request (at most 64 of them).
 */
public class MemoryCache {

    private final LruCache<BaseRequest, Drawable> drawables = new LruCache<>(64);

    public Drawable get(BaseRequest request) {
        return drawables.get(request);
    }

    public void put(BaseRequest request, Drawable drawable) {
        if (drawable != null) drawables.put(request, drawable);
    }
}
