package unnamed;

/**
 * A LuminanceSource that returns the luminances of another one inverted (255 minus each value).
 */
public final class InvertedLuminanceSource extends LuminanceSource {

  public final LuminanceSource delegate;

  public InvertedLuminanceSource(LuminanceSource delegate) {
    super(delegate.getWidth(), delegate.getHeight());
    this.delegate = delegate;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    row = delegate.getRow(y, row);
    byte[] inverted = new byte[getWidth()];
    for (int x = 0; x < inverted.length; x++) {
      inverted[x] = (byte) (255 - (row[x] & 0xFF));
    }
    return inverted;
  }

  @Override
  public byte[] getMatrix() {
    byte[] matrix = delegate.getMatrix();
    byte[] inverted = new byte[matrix.length];
    for (int i = 0; i < matrix.length; i++) {
      inverted[i] = (byte) (255 - (matrix[i] & 0xFF));
    }
    return inverted;
  }
}
