package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Per-account cache folders: cache/<photo|file>/<sub>_<uid>[/<sub folder>], made when missing.
 */
public class CacheDirs {

    public static final int PHOTO = 6;

    public static File resolve(Context context, int root, String subFolder, String sub, String uid) {
        File dir = new File(new File(context.getCacheDir(), root == PHOTO ? "photo" : "file"), sub + "_" + uid);
        if (subFolder != null) dir = new File(dir, subFolder);
        dir.mkdirs();
        return dir;
    }
}
