package unnamed;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies a shared content URI into the app's temporary folder off the main thread, then hands the local
 * file's URI to the action on the main thread (the original URI if it cannot be read).
 */
public class UriResolveTask {

    public interface Action {
        void perform(Uri uri);
    }

    public final Uri uri;
    public final Action action;

    public UriResolveTask(Uri uri, Action action) {
        this.uri = uri;
        this.action = action;
    }

    public void execute(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri resolved = uri;
                if ("content".equals(uri.getScheme())) {
                    File file = new File(activity.getCacheDir(), String.valueOf(uri.getLastPathSegment()).replace(File.separatorChar, '_'));
                    try (InputStream in = activity.getContentResolver().openInputStream(uri);
                         FileOutputStream out = new FileOutputStream(file)) {
                        StreamUtils.copy(in, out);
                        resolved = Uri.fromFile(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final Uri result = resolved;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.perform(result);
                    }
                });
            }
        }).start();
    }
}
