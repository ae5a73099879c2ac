package unnamed;

/**
 * Greyscale luminance values of a bitmap, one byte per pixel.
 */
public abstract class LuminanceSource {

  public final int width;
  public final int height;

  public LuminanceSource(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Fetches one row of luminance data.
   *
   * @param y The row to fetch, 0 <= y < getHeight().
   * @param row An optional preallocated array.
   * @return An array containing the luminance data.
   */
  public abstract byte[] getRow(int y, byte[] row);

  /**
   * Fetches luminance data for the whole bitmap.
   *
   * @return A row-major array of luminance values.
   */
  public abstract byte[] getMatrix();

  /**
   * @return The width of the bitmap.
   */
  public final int getWidth() {
    return width;
  }

  /**
   * @return The height of the bitmap.
   */
  public final int getHeight() {
    return height;
  }

  /**
   * @return Whether this subclass supports counter-clockwise rotation.
   */
  public boolean isRotateSupported() {
    return false;
  }

  /**
   * Returns a new object with rotated image data by 90 degrees counterclockwise.
   *
   * @return A rotated version of this object.
   */
  public LuminanceSource rotateCounterClockwise() {
    // The default refuses rotation; check isRotateSupported before calling.
    throw new UnsupportedOperationException("This luminance source does not support rotation by 90 degrees.");
  }

  /**
   * @return A wrapper of this {@code LuminanceSource} which inverts the luminances it returns.
   */
  public LuminanceSource invert() {
    return new InvertedLuminanceSource(this);
  }

  @Override
  public final String toString() {
    // Subclasses may fill this buffer or return another array, so the returned one is used for
    // each row.
    byte[] row = new byte[width];
    // One character per pixel plus a newline per row; for example, 4 by 3 pixels gives 15
    // characters.
    StringBuilder result = new StringBuilder(height * (width + 1));
    for (int y = 0; y < height; y++) {
      row = getRow(y, row);
      for (int x = 0; x < width; x++) {
        // Masking turns the signed byte into 0..255; for example, byte -1 becomes 255.
        int luminance = row[x] & 0xFF;
        char c;
        // Four bands of 64: 0–63 '#', 64–127 '+', 128–191 '.', 192–255 space, so darker pixels
        // print denser characters.
        if (luminance < 0x40) {
          c = '#';
        } else if (luminance < 0x80) {
          c = '+';
        } else if (luminance < 0xC0) {
          c = '.';
        } else {
          c = ' ';
        }
        result.append(c);
      }
      result.append('\n');
    }
    return result.toString();
  }

}
