package unnamed;

import android.content.Context;
import android.os.Environment;

import com.rentavel.dragonce.App;

import java.io.File;

/**
 * The app's folders: a subscriber's chat-room media, temporary files of messages being sent, downloads.
 */
public class AppDirectories {

    /** files/media/<sub>/<folder> (a chat room's id or a named folder), made when missing. */
    public static String getDirectory(String sub, String folder) {
        File dir = new File(new File(new File(App.getInstance().getFilesDir(), "media"), sub), folder);
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getMediaDirectory(String sub, String cid) {
        return getDirectory(sub, cid);
    }

    public static String getChatroomDir(String sub, String cid) {
        return getDirectory(sub, cid);
    }

    public static String getAttachmentDirectory(String sub, String cid) {
        return getDirectory(sub, cid);
    }

    /** cache/temp/<sub>/<cid>/<message type>: copies of attachments while their message is sent. */
    public static String getTempDirectory(Context context, String type, String sub, String cid, boolean create) {
        File dir = new File(new File(new File(new File(context.getCacheDir(), "temp"), sub), cid), type);
        if (create) dir.mkdirs();
        return dir.getPath();
    }

    public static File getDownloadDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }

    public static String getDownloadDir(Context context) {
        return getDownloadDirectory(context).getPath();
    }
}
