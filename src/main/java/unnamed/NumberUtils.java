/*
 * Float rounding helpers, plus min, max and clamp helpers.
 */
package unnamed;

public class NumberUtils {

    public static int ceilToInt(float value) {
        // Adding the offset makes truncation act as a ceiling for inputs above -16384. For
        // example, -1.5 becomes 16383.4999… → 16383 → -1, and 2.0 stays 2.
        return (int) (value + 16384.999999999996) - 16384;
    }

    public static int floorToInt(float value) {
        // For example, -1.5 becomes 16382.5 → 16382 → -2.
        return (int) (value + 16384.0) - 16384;
    }

    public static float clampFloat(float value, float min, float max) {
        if (value <= min) {
            return min;
        } else if (value >= max) {
            return max;
        }

        return value;
    }

    public static float minFloat(float a, float b) {
        if (a > b) {
            return b;
        }

        return a;
    }

    public static int minInt(int a, int b) {
        if (a > b) {
            return b;
        }

        return a;
    }

    public static int maxInt(int a, int b) {
        if (a < b) {
            return b;
        }

        return a;
    }

}
