package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The folder where downloaded images are kept between runs (made when missing).
 */
public class DiskCache {

    public final File directory;

    private DiskCache(File directory) {
        this.directory = directory;
    }

    /** Moves the file of one request to the file of another (the same media under its final key). */
    public static boolean rename(BaseRequest from, BaseRequest to) {
        return CacheFiles.getFile(from).renameTo(CacheFiles.getFile(to));
    }

    public static DiskCache open(Context context) {
        File directory = new File(context.getCacheDir(), "images");
        directory.mkdirs();
        return new DiskCache(directory);
    }
}
