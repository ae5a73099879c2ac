package unnamed;

/**
 * Utilities for writing the decimal digits of ints and longs into buffers.
 */
public final class IntegerFormatter {
  public static int MILLION_LIMIT = 1_000_000;
  public static int BILLION_LIMIT = 1_000_000_000;
  public static long TEN_BILLION_LIMIT = 10_000_000_000L;
  public static long THOUSAND = 1000L;
  public static long MIN_INT_AS_LONG = Integer.MIN_VALUE;
  public static long MAX_INT_AS_LONG = Integer.MAX_VALUE;
  public static final String MIN_LONG_STRING = String.valueOf(Long.MIN_VALUE);

  /**
   * Writes the decimal digits of {@code i} into {@code buf} starting at {@code index}.
   *
   * @param i the integer to format
   * @return the index after the last written character
   */
  public static int writeIntBytes(int i, byte[] buf, int index) {
    // for the most part the code is similar to writeLongBytes
    if (i < 0) {
      if (i == Integer.MIN_VALUE) {
        return writeLongBytes(i, buf, index);
      }
      buf[index++] = '-';
      i = -i;
    }
    if (i < MILLION_LIMIT) {
      if (i < 1000) {
        if (i < 10) {
          buf[index] = (byte) ('0' + i);
          return index + 1;
        } else {
          return writeSmallBytes(i, buf, index);
        }
      } else {
        int num = i / 1000;
        int rem = i - num * 1000;
        index = writeSmallBytes(num, buf, index);
        return writeDigitGroupBytes(rem, buf, index);
      }
    } else {
      boolean limit = i >= BILLION_LIMIT;
      // from a billion on, the leading '1' or '2' is written first,
      // so that nine digits remain
      if (limit) {
        i -= BILLION_LIMIT;
        if (i >= BILLION_LIMIT) {
          i -= BILLION_LIMIT;
          buf[index++] = '2';
        } else {
          buf[index++] = '1';
        }
      }
      int num = i / 1000;
      int oldNum = num;
      num /= 1000;
      int rem = oldNum - (num * 1000);
      if (limit) {
        index = writeDigitGroupBytes(num, buf, index);
      } else {
        index = writeSmallBytes(num, buf, index);
      }
      index = writeDigitGroupBytes(rem, buf, index);
      return writeDigitGroupBytes(i - oldNum * 1000, buf, index);
    }
  }

  /**
   * Writes the decimal digits of {@code i} into {@code buf} starting at {@code index}.
   *
   * @param i the integer to format
   * @return the index after the last written character
   */
  public static int writeIntChars(int i, char[] buf, int index) {
    // for the most part the code is similar to writeLongChars
    if (i < 0) {
      if (i == Integer.MIN_VALUE) {
        return writeLongChars(i, buf, index);
      }
      buf[index++] = '-';
      i = -i;
    }
    if (i < MILLION_LIMIT) {
      if (i < 1000) {
        if (i < 10) {
          buf[index] = (char) ('0' + i);
          return index + 1;
        } else {
          return writeSmallChars(i, buf, index);
        }
      } else {
        int num = i / 1000;
        int rem = i - num * 1000;
        index = writeSmallChars(num, buf, index);
        return writeDigitGroupChars(rem, buf, index);
      }
    } else {
      boolean limit = i >= BILLION_LIMIT;
      // from a billion on, the leading '1' or '2' is written first,
      // so that nine digits remain
      if (limit) {
        i -= BILLION_LIMIT;
        if (i >= BILLION_LIMIT) {
          i -= BILLION_LIMIT;
          buf[index++] = '2';
        } else {
          buf[index++] = '1';
        }
      }
      int num = i / 1000;
      int oldNum = num;
      num /= 1000;
      int rem = oldNum - (num * 1000);
      if (limit) {
        index = writeDigitGroupChars(num, buf, index);
      } else {
        index = writeSmallChars(num, buf, index);
      }
      index = writeDigitGroupChars(rem, buf, index);
      return writeDigitGroupChars(i - oldNum * 1000, buf, index);
    }
  }

  /**
   * Writes the decimal digits of {@code l} into {@code buf} starting at {@code index}.
   *
   * @param l the long to format
   * @return the index after the last written character
   */
  public static int writeLongBytes(long l, byte[] buf, int index) {
    if (l < 0) {
      if (l > MIN_INT_AS_LONG) {
        return writeIntBytes((int) l, buf, index);
      } else if (l == Long.MIN_VALUE) {
        for (int i = 0, len = MIN_LONG_STRING.length(); i < len; i += 1, index += 1) {
          buf[index] = (byte)MIN_LONG_STRING.charAt(i);
        }
        return index;
      }
      buf[index++] = '-';
      l = -l;
    } else if (l <= MAX_INT_AS_LONG) {
      return writeIntBytes((int) l, buf, index);
    }
    int digits = countDigits(l);
    int endIndex = index + digits;
    int i = endIndex;
    // assemble digit groups starting from the last
    while (l > MAX_INT_AS_LONG) {
      // capture the last 3 digits
      long q = l / THOUSAND;
      int n = (int) (l - (q * THOUSAND));
      // write the group
      i -= 3;
      writeDigitGroupBytes(n, buf, i);
      l = q;
    }
    // once <= MAX_INT_AS_LONG, assemble groups in integer arithmetic
    int n = (int) l;
    while (n >= 1000) {
      // capture the last 3 digits
      int q = n / 1000;
      int part = n - (q * 1000);
      // write the group
      i -= 3;
      writeDigitGroupBytes(part, buf, i);
      n = q;
    }
    // last group has 1-3 digits
    writeSmallBytes(n, buf, index);
    return endIndex;
  }

  /**
   * Writes the decimal digits of {@code l} into {@code buf} starting at {@code index}.
   *
   * @param l the long to format
   * @return the index after the last written character
   */
  public static int writeLongChars(long l, char[] buf, int index) {
    if (l < 0) {
      if (l > MIN_INT_AS_LONG) {
        return writeIntChars((int) l, buf, index);
      } else if (l == Long.MIN_VALUE) {
        int len = MIN_LONG_STRING.length();
        MIN_LONG_STRING.getChars(0, len, buf, index);
        return index + len;
      }
      buf[index++] = '-';
      l = -l;
    } else if (l <= MAX_INT_AS_LONG) {
      return writeIntChars((int) l, buf, index);
    }
    int digits = countDigits(l);
    int endIndex = index + digits;
    int i = endIndex;
    // assemble digit groups starting from the last
    while (l > MAX_INT_AS_LONG) {
      // capture the last 3 digits
      long q = l / THOUSAND;
      int n = (int) (l - (q * THOUSAND));
      // write the group
      i -= 3;
      writeDigitGroupChars(n, buf, i);
      l = q;
    }
    // once <= MAX_INT_AS_LONG, assemble groups in integer arithmetic
    int n = (int) l;
    while (n >= 1000) {
      // capture the last 3 digits
      int q = n / 1000;
      int part = n - (q * 1000);
      // write the group
      i -= 3;
      writeDigitGroupChars(part, buf, i);
      n = q;
    }
    // last group has 1-3 digits
    writeSmallChars(n, buf, index);
    return endIndex;
  }

  /**
   * Returns how many digits the given positive long has, assuming it has at least ten
   * and counting at most nineteen.
   */
  public static int countDigits(long l) {
    long threshold = TEN_BILLION_LIMIT;
    int digits;
    for (digits = 10; l >= threshold && digits != 19; digits++, threshold *= 10) {}
    return digits;
  }

  /*
   * Formats a part of a long value which has been split into 3-digit groups. The three digits
   * of {@param l} (0-999, zero padded) will be written into the buffer at the given position.
   */
  public static int writeDigitGroupBytes(int l, byte[] buf, int pos) {
    int v = l << 2;
    buf[pos++] = digitsBytes[v++];
    buf[pos++] = digitsBytes[v++];
    buf[pos++] = digitsBytes[v];
    return pos;
  }
  public static int writeDigitGroupChars(int l, char[] buf, int pos) {
    int v = l << 2;
    buf[pos++] = digitsLow[v++];
    buf[pos++] = digitsLow[v++];
    buf[pos++] = digitsLow[v];
    return pos;
  }

  // Every value 0-999 takes four slots: its three digits and one unused slot.
  // digitsHigh stores leading zeros as '\0' so they can be skipped, digitsLow
  // keeps them, and digitsBytes holds digitsLow as bytes.
  public static final char[] digitsHigh;
  public static final char[] digitsLow;
  public static final byte[] digitsBytes;
  static {
    digitsHigh = new char[4000];
    digitsLow = new char[4000];
    final char[] digits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    for (int i = 0, k = 0, bound = 10; i < bound; ++i) {
      char c0 = digits[i];
      // a leading zero is stored as '\0'
      char hc = i == 0 ? 0 : c0;
      for (int t = 0; t < bound; ++t) {
        char c1 = digits[t];
        // the middle digit is left out only when the first one is too,
        // which is when we are in the [0, 9] interval
        char hc1 = i == 0 && t == 0 ? 0 : c1;
        for (int j = 0; j < bound; ++j, k += 4) {
          char c2 = digits[j];
          digitsHigh[k] = hc;
          digitsHigh[k + 1] = hc1;
          digitsHigh[k + 2] = c2;
          digitsLow[k] = c0;
          digitsLow[k + 1] = c1;
          digitsLow[k + 2] = c2;
        }
      }
    }
    digitsBytes = new byte[4000];
    for (int i = 0; i < 4000; i ++) {
      digitsBytes[i] = (byte)digitsLow[i];
    }
  }

  // writes a value of 0-999 without leading zeros
  public static int writeSmallChars(int l, char[] buf, int pos) {
    int v = l << 2;
    if (digitsHigh[v] != 0) {
      buf[pos++] = digitsHigh[v];
    }
    if (digitsHigh[++v] != 0) {
      buf[pos++] = digitsHigh[v];
    }
    // the last digit is always written
    buf[pos++] = digitsHigh[++v];
    return pos;
  }
  // writes a value of 0-999 without leading zeros
  public static int writeSmallBytes(int l, byte[] buf, int pos) {
    int v = l << 2;
    if (digitsHigh[v] != 0) {
      buf[pos++] = (byte)digitsHigh[v];
    }
    if (digitsHigh[++v] != 0) {
      buf[pos++] = (byte)digitsHigh[v];
    }
    buf[pos++] = (byte)digitsHigh[++v];
    return pos;
  }

}
