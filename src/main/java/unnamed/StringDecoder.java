package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Turns the byte arrays that stand for the app's hidden strings back into text. It hands back the
 * bytes it is given as UTF-8 text and decodes nothing.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String b(byte[] bytes) {
        return decode(bytes);
    }
}
