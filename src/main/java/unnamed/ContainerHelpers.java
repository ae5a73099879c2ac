package unnamed;

import java.util.Arrays;

/** Array helpers of {@link LongSparseArray}: empty arrays, growth size, binary search over the used part of the keys. */
public final class ContainerHelpers {

    public static final long[] EMPTY_LONGS = new long[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /** A capacity of at least {@code need} longs, rounded up so the array fills a power-of-two block (less a 12-byte header). */
    public static int idealLongArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need * 8 <= (1 << i) - 12) {
                return ((1 << i) - 12) / 8;
            }
        }
        return need;
    }

    /** Index of {@code value} among the first {@code size} sorted keys, or the bitwise complement of where it would go. */
    public static int binarySearch(long[] array, int size, long value) {
        return Arrays.binarySearch(array, 0, size, value);
    }
}
