/*
 * A serializable wrapper around one string, built from a char, a string or a Unicode code point.
 * Equality and hashing both use that string.
 */
package unnamed;

import java.io.Serializable;

public class TextValue implements Serializable {

    public static final long serialVersionUID = 1L;

    public String value;

    public static TextValue ofChar(char character) {
        TextValue instance = new TextValue();
        instance.value = Character.toString(character);

        return instance;
    }

    public static TextValue of(String text) {
        TextValue instance = new TextValue();
        instance.value = text;

        return instance;
    }

    public static TextValue ofCodePoint(int codePoint) {
        TextValue instance = new TextValue();
        instance.value = codePointToString(codePoint);

        return instance;
    }

    /**
     * Converts the given unicode codepoint from {@code int} to a {@link String}
     * @param codePoint A codepoint in decimal representation
     * @return The given codepoint in {@link String}
     */
    public static final String codePointToString(int codePoint) {
        // Code points in the Basic Multilingual Plane fit in one char. Supplementary ones, such as
        // 0x1F600, need the surrogate pair that Character.toChars returns.
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }

    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object object) {
        // Both equals and hashCode need a non-null value.
        if (object instanceof TextValue)
            return value.equals(((TextValue)object).value);
        else
            return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

}
