package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Detects repeated sequences of method calls in the stack trace and drops the repetitions beyond a limit.
 */
public class StackTraceTrimmer implements StackTraceFilter {

    public final int maxRepeats;

    public StackTraceTrimmer(int maxRepeats) {
        this.maxRepeats = maxRepeats;
    }

    // Checks whether the elements from first up to second are repeated right after second.
    public static boolean isRepeatedSequence(StackTraceElement[] elements, int first, int second) {
        int diff = second - first;
        if (second + diff > elements.length) {
            return false;
        }

        int i = first;
        int j = second;
        for (int k = 0; k < diff; k++) {
            if (!elements[i++].equals(elements[j++])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Collapses repeated sequences of stack trace elements.
     *
     * @param elements  the stack trace elements
     * @param maxRepeat the number of consecutive repetitions of a sequence that are kept
     * @return a copy of the array with at most maxRepeat consecutive occurrences of each repeated sequence.
     */
    public static StackTraceElement[] collapseRepeats(StackTraceElement[] elements, int maxRepeat) {
        Map<StackTraceElement, Integer> map = new HashMap<>();
        StackTraceElement[] diluted = new StackTraceElement[elements.length];

        // Repetitions of the current sequence kept so far
        int maxRepeats = 1;

        // Elements copied into diluted
        int cnt = 0;

        for (int i = 0; i < elements.length; i++) {
            StackTraceElement element = elements[i];
            Integer lastIndex = map.get(element);
            map.put(element, i);
            if (lastIndex != null && isRepeatedSequence(elements, lastIndex, i)) {
                // Length of the repeated sequence
                int k = i - lastIndex;

                if (maxRepeats < maxRepeat) {
                    // Keep this repetition
                    System.arraycopy(elements, i, diluted, cnt, k);
                    cnt += k;
                    maxRepeats++;
                }

                // Move ahead in the stack trace
                i += k - 1;
            } else {
                diluted[cnt++] = elements[i];
                maxRepeats = 1;
            }
        }

        // Copy the kept elements to a smaller array
        StackTraceElement[] truncated = new StackTraceElement[cnt];
        System.arraycopy(diluted, 0, truncated, 0, cnt);

        return truncated;
    }

    @Override
    public StackTraceElement[] filterStackTrace(StackTraceElement[] elements) {
        StackTraceElement[] diluted = collapseRepeats(elements, maxRepeats);
        if (diluted.length < elements.length) {
            return diluted;
        } else {
            return elements;
        }

    }
}
