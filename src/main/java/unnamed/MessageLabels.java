package unnamed;

/**
 * The emoji put before a push notification's text to tell what kind of message it is, by Unicode
 * code point.
 */
public final class MessageLabels {

    // camera: a photo
    public static final int LABEL_ONE = 0x1F4F7;
    // smiling face: a sticker
    public static final int LABEL_TWO = 0x1F642;
    // microphone: a voice message
    public static final int LABEL_THREE = 0x1F3A4;
    // paper clip: a file
    public static final int LABEL_FOUR = 0x1F4CE;

    public static final int MEDIA = LABEL_ONE;
    public static final int FILE = LABEL_FOUR;

    private MessageLabels() {
    }

    public static String getLabel(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    public static String prefix(int codePoint) {
        return getLabel(codePoint) + " ";
    }
}
