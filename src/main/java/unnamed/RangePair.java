/*
 * Immutable positioned pair of values, each limited to 0 through 10, with checks for whether
 * either value is the top value 10.
 */
package unnamed;

import com.google.zxing.FormatException;

public final class RangePair extends PositionedItem {

    public final int first;
    public final int second;

    public RangePair(int position, int first, int second) {
        super(position);
        // Values such as -1 or 11 throw ZXing's FormatException, unchecked, after super(position)
        // has already run.
        if (first < 0 || first > 10 || second < 0 || second > 10) {
            throw sneakyThrow(FormatException.getFormatInstance());
        }
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public boolean isFirstMax() {
        return first == 10;
    }

    public boolean isSecondMax() {
        return second == 10;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception is thrown as is; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }

}
