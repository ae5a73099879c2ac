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

    /** The cached file of one request becomes the file of the other (the server's key for a sent picture). */
    public boolean rename(BaseRequest from, BaseRequest to) {
        return new File(from.getDirectory(), from.getFileName()).renameTo(CacheFiles.getFile(to));
    }

    public static DiskCache open(Context context) {
        File directory = new File(context.getCacheDir(), "images");
        directory.mkdirs();
        return new DiskCache(directory);
    }
}
