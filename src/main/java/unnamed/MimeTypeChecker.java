package unnamed;

/**
 * Which MIME types the app's own viewer (AttachmentViewerActivity) shows: pictures, video and sound.
 */
public class MimeTypeChecker {

    public static boolean isViewable(String mimeType) {
        return mimeType != null
                && (mimeType.startsWith("image/") || mimeType.startsWith("video/") || mimeType.startsWith("audio/"));
    }
}
