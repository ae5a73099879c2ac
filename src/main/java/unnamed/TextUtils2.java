/*
 * String helpers for email validation and fixed-width formatting.
 */
package unnamed;

import android.util.Patterns;

import java.util.Arrays;

public class TextUtils2 {

    /**
     * target must not be null; empty input returns false without running the pattern.
     */
    public static boolean isValidEmail(String target) {
        return !target.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Left-pads or truncates to exactly length characters, and a negative length returns in
     * unchanged; for example, "7" with length 3 and '0' gives "007", and "12345" with length 3
     * gives "123".
     */
    public static String padOrTruncate(String in, int length, char padChar) {
        if (length < 0)
            return in;
        if (in.length() < length) {
            final char[] chars = new char[length - in.length()];
            Arrays.fill(chars, padChar);
            return new String(chars) + in;
        } else 
            return in.substring(0, length);        
    }
}
