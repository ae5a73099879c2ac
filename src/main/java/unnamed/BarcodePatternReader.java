/*
 * Base class for ZXing one-dimensional barcode readers that adds reusable count and error buffers
 * and static helpers for checking and matching bar-width patterns. The getters return the arrays
 * themselves, so values a subclass writes in one step are seen by the next. isPatternValid screens
 * a four-count group, findBestMatch maps counts to a pattern index, and incrementHighest and
 * decrementLowest nudge counts by their errors.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

public abstract class BarcodePatternReader extends OneDReader {
    public final int[] patternCounts = new int[4];
    public final int[] rowCounts = new int[8];
    public final float[] bestErrors = new float[4];
    public final float[] currentErrors = new float[4];
    /**
     * Half the length of rowCounts, so 4 entries.
     */
    public final int[] bestCounts = new int[rowCounts.length / 2];
    public final int[] tempCounts = new int[rowCounts.length / 2];

    /**
     * Needs at least four counts. Example: {6,6,2,1} gives 12/15 = 0.8, inside the ratio range,
     * and largest 6 < 10 × smallest 1, so it is valid. Any zero count makes the second test fail,
     * and all zeros give NaN, which fails the first.
     */
    public static boolean isPatternValid(@NonNull int[] counts) {
        boolean zValid = false;
        int width0 = counts[0] + counts[1];
        float patternRatio = (float) width0 / (float) (width0 + counts[2] + counts[3]);
        if (
                patternRatio >= 0.7916667f &&
                        patternRatio <= 0.89285713f
        ) {
            int smallest = Integer.MAX_VALUE;
            int largest = Integer.MIN_VALUE;
            for (int c : counts) {
                if (c > largest) {
                    largest = c;
                }
                if (c < smallest) {
                    smallest = c;
                }
            }
            if (largest < 10 * smallest) {
                zValid = true;
            }
        }
        return zValid;
    }

    /**
     * Returns the first index, not the lowest-error one, whose variance is under 0.20 with each
     * element capped at 0.45; throws NotFoundException when none qualifies.
     */
    public static int findBestMatch(@NonNull int[] counts, @NonNull int[][] patterns) throws NotFoundException {
        for (int i = 0; i < patterns.length; i++) {
            float error = patternMatchVariance(counts, patterns[i], 0.45f);
            if (error < 0.20f) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @NonNull
    public final int[] getRowCounts() {
        return rowCounts;
    }

    @NonNull
    public final int[] getPatternCounts() {
        return patternCounts;
    }

    @NonNull
    public final int[] getTempCounts() {
        return tempCounts;
    }

    @NonNull
    public final float[] getCurrentErrors() {
        return currentErrors;
    }

    @NonNull
    public final int[] getBestCounts() {
        return bestCounts;
    }

    @NonNull
    public final float[] getBestErrors() {
        return bestErrors;
    }

    /**
     * Ties keep the earlier index: errors {0.1,0.3,0.3,0.2} increment counts[1]. errors must be at
     * least as long as counts.
     */
    public static void incrementHighest(@NonNull int[] counts, @NonNull float[] errors) {
        int highest = 0;
        float hVal = errors[0];
        for (int i = 1; i < counts.length; i++) {
            if (errors[i] > hVal) {
                hVal = errors[i];
                highest = i;
            }
        }
        counts[highest]++;
    }

    /**
     * Mirrors incrementHighest, again resolving ties to the earliest index.
     */
    public static void decrementLowest(@NonNull int[] counts, @NonNull float[] errors) {
        int lowest = 0;
        float lVal = errors[0];
        for (int i = 1; i < counts.length; i++) {
            if (errors[i] < lVal) {
                lVal = errors[i];
                lowest = i;
            }
        }
        counts[lowest]--;
    }
}
