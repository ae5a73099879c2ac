/*
 * Loads images into ImageView widgets, taking them from an in-memory cache when present and
 * otherwise running a background task that fetches or reads a file, decodes it as an animated GIF
 * or a size-limited bitmap, caches the result in memory and sets it on the view. Each view keeps
 * its pending task as a tag under R.id.imageLoader. A new request for the same view keeps an equal
 * unfinished task or cancels a different one, and a task only touches a view whose tag still
 * points at it. Most tasks first wait on pauseLock while paused is set, then on cacheLock until
 * the disk cache, opened from the constructor, is ready.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.helper.bitmap.GifAnimationDrawable;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 1 : Load bitmap or gif from cache or server.
 * 2 : Cancel task return decode bitmap the others task for same imageview.
 *
 *
 * Caution :
 * ++ Call method displayResource For displaying resource.
 * ++ method displayRequest for other cases
 *
 */

public class ImageLoader {

    /**
     * Shared loader created lazily by getInstance; it holds the application context rather than an
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static ImageLoader instance = null;

    /**
     * App context
     */
    public final Context context;

    /**
     * In-memory cache.
     */
    public MemoryCache memoryCache;

    /**
     * Disk caching file system.
     */
    public DiskCache diskCache;

    /**
     * lock for loadDiskCache in background
     */
    public final Object cacheLock = new Object();

    /**
     * Checks the cache is loading or not.
     */
    public boolean diskCacheLoading = true;

    /**
     * pause process return handle between UI and background
     */
    public final Object pauseLock = new Object();
    /**
     * Indicates whether the background loading is paused.
     */
    public boolean paused = false;

    /**
     * Indicates whether the thread is destroyed.
     */
    public boolean destroyed = false;

    static {
        StringDecoder.decode(new byte[]{});
        new ThreadFactory() {
            public final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable,
                        StringDecoder.decode(new byte[]{})
                        + count.getAndIncrement());
            }
        };
    }

    /**
     * Receives the outcome of a display call: onSuccess once a drawable is on the view, including
     * memory-cache hits, and onError when a task ends with no drawable, was cancelled, or no
     * longer owns its view.
     */
    public interface Callback {

        /**
         * Called when the image has been set.
         */
        void onSuccess();

        /**
         * error in fetch image
         */
        void onError();
    }

    /**
     * Returns the shared instance.
     */
    public static ImageLoader getInstance(Context ctx) {
        // Only the first caller's context is used; later calls return the same loader and ignore
        // their context.
        if (instance == null)
            instance = new ImageLoader(ctx.getApplicationContext());
        return instance;
    }

    /**
     * Unwraps layer 1 of a TransitionDrawable and then of a LayerDrawable, so the identity checks
     * against a cached drawable still match when the view shows a layered wrapper.
     */
    public static Drawable getCurrentDrawable(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        if (d instanceof TransitionDrawable)
            d = ((TransitionDrawable) d).getDrawable(1);
        if (d instanceof LayerDrawable)
            d = ((LayerDrawable) d).getDrawable(1);
        return d;
    }

    /**
     * The disk cache opens asynchronously, so tasks started right after construction block in
     * runInBackground until loadDiskCache clears diskCacheLoading.
     */
    public ImageLoader(Context ctx) {
        context = ctx;
        memoryCache = new MemoryCache();

        loadDiskCache(ctx);

        new ColorDrawable(ContextCompat.getColor(ctx, android.R.color.black));
    }

    /**
     * Returns false only when the view already has an unfinished task for an equal request, so
     * repeated binds of the same image do not queue duplicates. A task for a different request is
     * cancelled with interruption, and a finished or absent task allows a new load.
     */
    public final boolean shouldStartLoad(BaseRequest request, ImageView imageView) {
        UrlBitmapTask loadTask = findLoadTask(imageView);

        if (loadTask != null && !loadTask.isFinished()) {

            if (loadTask.getRequest().equals(request))
                return false; // we have already queued this
            else
                loadTask.cancel(true);
        }
        return true;
    }

    /**
     * Opens the disk cache off the UI thread; setting the flag and calling notifyAll under
     * cacheLock wakes every task waiting in runInBackground. If open returns null, tasks still run
     * but skip the first cache-file lookup.
     */
    public final void loadDiskCache(final Context ctx) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                synchronized (cacheLock) {
                    diskCache = DiskCache.open(ctx);
                    diskCacheLoading = false;
                    cacheLock.notifyAll();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Keys the memory cache on an ImageRequest built from the loaded credential and the source
     * URL, then runs the supplied HTTP request only on a cache miss.
     */
    public void displayFromSource(HttpRequest source, ImageView imageView, Drawable placeholder, Callback callback) {
        ImageRequest request = new ImageRequest(App.getInstance().loadCredential(), source.getUrl().toString(), 400);
        if (shouldStartLoad(request, imageView)) {
            Drawable cachedDrawable = memoryCache.get(request);
            if (cachedDrawable != null) {
                // If the cached drawable is already on the view it is not set again, but the
                // callback still reports success.
                if (getCurrentDrawable(imageView) != cachedDrawable) {
                    setDrawableWithFade(imageView, cachedDrawable, false, true);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            } else {

                // Fade is always on here; the placeholder is shown only while the task runs.
                UrlBitmapTask loadBitmapTask = new SourceBitmapTask(request, imageView, true, source, callback);
                if (placeholder != null) {
                    setDrawableWithFade(imageView, placeholder, false, true);
                }
                // The tag must be set before execution, because the background code checks
                // getImageView, which accepts only the task currently stored in this tag.
                imageView.setTag(R.id.imageLoader, loadBitmapTask);

                loadBitmapTask.executeOnExecutor(BackgroundTask.dualExecutor);
            }
        }
    }

    /**
     * Resolves the placeholder resource id to a drawable and then follows the same path as
     * displayWithPlaceholder with no URL override.
     */
    public void displayResource(BaseRequest request
            , ImageView imageView,
                                int placeholder
            , final Callback callback, boolean animate) {
        Drawable placeholderDrawable = ContextCompat.getDrawable(context, placeholder);
        displayWithPlaceholder(request, imageView, placeholderDrawable, callback, animate);
    }


    /**
     * A null request still passes through shouldStartLoad; since no task request equals null, any
     * pending task on the view is cancelled, and then only the placeholder is shown, with no
     * callback.
     */
    public void displayRequest(BaseRequest request, ImageView imageView,
                               Drawable placeholder
            , final Callback callback, String url, boolean animate) {
        if (shouldStartLoad(request, imageView)) {
            if (request == null) {
                if (placeholder != null) {
                    setDrawableWithFade(imageView, placeholder, false, animate);
                }
                return;
            }

            Drawable cachedDrawable = memoryCache.get(request);
            if (cachedDrawable != null) {
                if (getCurrentDrawable(imageView) != cachedDrawable) {
                    setDrawableWithFade(imageView, cachedDrawable, false, animate);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            } else {
                UrlBitmapTask loadBitmapTask;
                // An ImageRequest is read through a content or file URI, while any other request
                // type is downloaded, using url when it is non-empty and the request's own URL
                // otherwise.
                if (request instanceof ImageRequest) {
                    loadBitmapTask = new UriBitmapTask(request, imageView, callback, animate);
                } else {
                    loadBitmapTask = new UrlBitmapTask(request, imageView, callback, url, animate);
                }
                if (placeholder != null) {
                    setDrawableWithFade(imageView, placeholder, false, animate);
                }
                imageView.setTag(R.id.imageLoader, loadBitmapTask);

                loadBitmapTask.executeOnExecutor(BackgroundTask.dualExecutor);
            }
        }
    }


    public void displayWithPlaceholder(BaseRequest request, ImageView imageView,
                                       Drawable placeholder
            , final Callback callback, boolean animate) {
        // Passes a null URL, so the task downloads from request.getUrl().
        displayRequest(request, imageView, placeholder, callback, null, animate);
    }

    public static UrlBitmapTask getLoadTask(ImageView imageView) {
        return findLoadTask(imageView);
    }

    /**
     * Returns the view's tag only when it is a UrlBitmapTask or a subclass; a null view or any
     * other tag gives null.
     */
    public static UrlBitmapTask findLoadTask(ImageView imageView) {
        if (imageView != null) {
            Object tag = imageView.getTag(R.id.imageLoader);
            if (tag != null && tag instanceof UrlBitmapTask) {
                UrlBitmapTask loadTask = (UrlBitmapTask) tag;
                return loadTask;
            }
        }
        return null;
    }


    /**
     * The alpha flag is written onto the drawable's Bitmap itself, not a copy.
     */
    public final void setDrawableWithFade(ImageView view, Drawable drawable, boolean animated, boolean alpha) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            bitmap.setHasAlpha(alpha);
        }

        boolean rounded = view instanceof RoundedImageView;

        view.setImageDrawable(drawable);

        // GIFs are started through view.post so playback begins after the drawable is attached;
        // one-shot is turned off so the animation loops. If frames are still loading, start waits
        // for the drawable's listener.
        if (drawable instanceof GifAnimationDrawable) {
            final GifAnimationDrawable gifDrawable = (GifAnimationDrawable) view.getDrawable();
            if (gifDrawable.isLoadingDone()) {
                view.post(() -> {
                    gifDrawable.setOneShot(false);
                    gifDrawable.start();
                });

            } else {
                gifDrawable.setListener(() -> view.post(() -> {
                    gifDrawable.setOneShot(false);
                    gifDrawable.start();
                }));
            }
        }
    }

    /**
     * Util class in background request to cache file.
     */
    public class UrlBitmapTask extends BackgroundTask<Void, Void, Drawable> {

        /**
         * Weak so a queued task does not keep a detached view alive; getImageView returns null
         * once it has been collected.
         */
        public final WeakReference<ImageView> imageViewRef;
        public BaseRequest request;
        public final Callback callback;
        public String url;
        /**
         * Both constructors end by setting this to true, so a cache file that fails to decode is
         * deleted and fetched again next time.
         */
        public boolean deleteOnError = false;
        public boolean animate;

        public UrlBitmapTask(BaseRequest request, ImageView imageView,
                             Callback callback, String url, boolean animate) {
            this(request, imageView, callback, animate);
            this.url = url;
        }

        public UrlBitmapTask(BaseRequest request, ImageView imageView, Callback callback, boolean animate) {
            this.request = request;
            this.callback = callback;
            this.imageViewRef = new WeakReference<>(imageView);
            this.animate = animate;
            deleteOnError = true;
        }

        /**
         * Order matters: wait while paused, wait for the disk cache, look up the cache file,
         * download it if it is missing or empty, then decode. Interrupts are ignored and the loops
         * re-check their conditions, so cancel(true) ends the pause wait through isCancelled.
         */
        @Override
        public Drawable runInBackground(Void... params) {
            synchronized (pauseLock) {
                while (paused && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            }
            synchronized (cacheLock) {
                // Wait while disk cache is started from background thread
                while (diskCacheLoading) {
                    try {
                        cacheLock.wait();
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            }

            File file = null;
            // The file is looked up only while the task still owns a live view and the loader is
            // not destroyed; otherwise file stays null and decodeFile returns null.
            if (diskCache != null && !isCancelled()
                    && getImageView() != null && !destroyed)
                file = CacheFiles.getFile(request);
            // A zero-length file counts as missing and is deleted before the download writes it
            // again.
            if (file == null || !file.exists() || file.length() < 1) {
                if (!isCancelled() && getImageView() != null && !destroyed)
                    try {
                        if (file != null) {
                            if (file.length() < 1)
                                file.delete();
                        } else
                            file = CacheFiles.getFile(request);
                        if (url != null && !url.isEmpty())
                            AvatarDownloader.download(context, request.getCredential(), url, request.getParams(), file);
                        else
                            AvatarDownloader.download(context, request.getCredential(), request.getUrl(), request.getParams(), file);
                    } catch (Exception e) {
                        // Any download failure yields null, which onResult reports through
                        // onError.
                        e.printStackTrace();
                        return null;
                    }
            }
            return decodeFile(file);
        }

        /**
         * Returns the view only while its tag is still this task. After a newer request replaces
         * the tag, or onResult clears it, this gives null, so stale results never reach the view.
         */
        public ImageView getImageView() {
            ImageView imageView = imageViewRef.get();
            UrlBitmapTask loadTask = getLoadTask(imageView);
            if (this == loadTask)
                return imageView;
            else
                return null;
        }

        public BaseRequest getRequest() {
            return request;
        }

        public boolean isFinished() {
            return getStatus() == Status.FINISHED;
        }

        /**
         * Copies the cache file to a temporary file under the cache root and decodes the copy:
         * first as a GIF, then as a bitmap limited by the request's max size. A drawable is put in
         * the memory cache; on failure the source file is deleted. The temporary copy is always
         * removed.
         */
        public Drawable decodeFile(File f) {
            Drawable bitmap = null;
            if (f != null && f.exists()) {
                File tempFile = null;
                try (FileInputStream fis = new FileInputStream(f)) {
                    /*copy file data to new file*/
                    tempFile = File.createTempFile(
                            StringDecoder.decode(new byte[]{})
                            , FileUtils.getFileExtension(Uri.fromFile(f).toString())
                            , new File(FileUtils.getCacheRootPath(context)));

                    FileOutputStream fos = new FileOutputStream(tempFile);
                    StreamUtils.copy(fis, fos);
                    fos.close();


                    try {
                        bitmap = new GifAnimationDrawable(tempFile);
                    } catch (GifAnimationDrawable.NotAGifException e) {
                        // A max size of 0 means no limit was given and is replaced by 1920; for
                        // example, 400 stays 400, while 0 becomes 1920.
                        int size = request.getMaxSize();
                        if (request.getMaxSize() == 0)
                            size = 1920;

                        Bitmap bmp = BitmapBlurHelper.decodeBitmap(context
                                , tempFile
                                , size);
                        if (bmp != null)
                            bitmap = new BitmapDrawable(bmp);

                    } catch (IOException e1) {
                        // An I/O failure while reading the GIF leaves bitmap null, so the finally
                        // block deletes the cache file.
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike the NotAGifException path, this fallback passes the raw max size,
                        // including 0.
                        Bitmap bmp = BitmapBlurHelper.decodeBitmap(context
                                , tempFile
                                , request.getMaxSize());
                        if (bmp != null)
                            bitmap = new BitmapDrawable(bmp);
                    } finally {
                        if (bitmap != null)
                            memoryCache.put(request, bitmap);
                        else if (deleteOnError)
                            f.delete();
                    }
                } catch (Exception e) {
                    if (deleteOnError)
                        f.delete();
                } finally {
                    if (null != tempFile)
                        tempFile.delete();
                }
            }
            return bitmap;
        }

        /**
         * Wakes all tasks blocked on pauseLock; a cancelled one leaves its loop through
         * isCancelled, and the others wait again while paused is still set.
         */
        @Override
        public void onCancelledWithResult(Drawable bitmap) {
            super.onCancelledWithResult(bitmap);
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        /**
         * A cancelled task or a destroyed loader discards the result, so the callback gets
         * onError. Clearing the tag after a successful set lets shouldStartLoad treat the view as
         * idle.
         */
        @Override
        public void onResult(Drawable drawable) {
            if (isCancelled() || destroyed)
                // do nothing if cancelled
                drawable = null;

            ImageView imageView = getImageView();
            if (drawable != null && imageView != null) {
                setDrawableWithFade(imageView, drawable, true, animate);
                imageView.setTag(R.id.imageLoader, null);
                if (callback != null)
                    callback.onSuccess();
            } else {
                if (callback != null)
                    callback.onError();
            }
        }

    }

    /**
     * Reads local or content URIs directly and decodes in place, without the pause and disk-cache
     * waits used by its parent.
     */
    public class UriBitmapTask extends UrlBitmapTask {

        public UriBitmapTask(BaseRequest request, ImageView imageView, Callback callback, boolean animate) {
            super(request, imageView, callback, animate);
        }

        @Override
        public Drawable runInBackground(Void... params) {
            String uri = ((ImageRequest) request).getUrl();
            Uri u = Uri.parse(uri);
            String filePath = FileUtils.getPathFromUri(context, u);
            // When the URI has no file path, its stream is copied into a cache file named from the
            // URI path and decoded from there.
            if (filePath == null || filePath.isEmpty()) {
                try {
                    String fileName = u.getPath().replace(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})) + StringDecoder.decode(new byte[]{});
                    File tempFile = FileUtils.getOrCreateFile(FileUtils.getCacheDirectory(App.getInstance()).getPath() + File.separator +
                            StringDecoder.decode(new byte[]{}) + File.separator, fileName);
                    InputStream pictureInputStream = context.getContentResolver().openInputStream(u);
                    OutputStream out = new FileOutputStream(tempFile);

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = pictureInputStream.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    pictureInputStream.close();
                    out.close();

                    // decodeFile may already delete the copy on failure; the delete that follows
                    // removes it in every case.
                    Drawable drawable = decodeFile(tempFile);
                    tempFile.delete();
                    return drawable;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            // A path that does not exist yields null and thus onError.
            File file = new File(filePath);
            if (file.exists())
                return decodeFile(file);
            return null;
        }

        /**
         * Decodes f directly with no temporary copy. Because the constructor sets deleteOnError, a
         * file that yields no drawable is deleted, and a success is stored in the memory cache
         * under the request.
         */
        @Override
        public Drawable decodeFile(File f) {
            Drawable bitmap = null;
            if (f != null && f.exists()) {
                try {
                    bitmap = new GifAnimationDrawable(f);
                } catch (GifAnimationDrawable.NotAGifException e) {
                    try {
                        int size = request.getMaxSize();
                        // Same rule as the parent: a max size of 0 becomes 1920 before bitmap
                        // decoding.
                        if (request.getMaxSize() == 0)
                            size = 1920;

                        Bitmap bmp = BitmapBlurHelper.decodeBitmap(context
                                , f
                                , size);
                        if (bmp != null)
                            bitmap = new BitmapDrawable(bmp);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Bitmap bmp = BitmapBlurHelper.decodeBitmap(context
                                , f
                                , request.getMaxSize());
                        if (bmp != null)
                            bitmap = new BitmapDrawable(bmp);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    }
                } finally {
                    if (bitmap != null)
                        memoryCache.put(request, bitmap);
                    else if (deleteOnError)
                        f.delete();
                }
            }
            return bitmap;
        }


    }

    /**
     * Waits like UrlBitmapTask, then fills the cache file by executing the supplied HTTP request
     * and decodes it with UriBitmapTask's in-place decodeFile.
     */
    public class SourceBitmapTask extends UriBitmapTask {

        public HttpRequest source;

        public SourceBitmapTask(BaseRequest request, ImageView imageView, boolean animate , HttpRequest source , Callback callback) {
            super(request, imageView, callback, animate);
            ImageRequest sizedRequest = (ImageRequest) request;
            sizedRequest.cacheKey();
            this.source = source;
        }

        @Override
        public Drawable runInBackground(Void... params) {
            synchronized (pauseLock) {
                while (paused && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            }
            synchronized (cacheLock) {
                // Wait while disk cache is started from background thread
                while (diskCacheLoading) {
                    try {
                        cacheLock.wait();
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            }

            File file = null;
            if (diskCache != null && !isCancelled()
                    && getImageView() != null && !destroyed)
                file = CacheFiles.getFile(request);
            // Unlike UrlBitmapTask, a zero-length cache file counts as present and is decoded
            // without fetching.
            if (file == null || !file.exists()) {
                if (!isCancelled() && getImageView() != null && !destroyed) {
                    if (file == null)
                        file = CacheFiles.getFile(request);

                try {
                    if (source != null)
                    {
                        HttpResponse response = source.execute();

                        // Only a success status writes the response body; otherwise the file stays
                        // absent, decodeFile returns null and the callback gets onError.
                        if (response.isSuccessStatusCode())
                        {

                            FileOutputStream fos = new FileOutputStream(file);
                            StreamUtils.copy(response.getContent(), fos);
                            fos.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                }

            }
            // If the task was cancelled before the lookup, file is null and decodeFile returns
            // null.
            return decodeFile(file);
        }

    }
}
