package unnamed;

/**
 * The Galois field GF(size) made from a primitive polynomial with generator 2, and its polynomials
 * (ModulusPoly), as ErrorCorrectionDecoder uses them. Adding and subtracting are one XOR.
 */
public final class GaloisField {
  /** GF(256) of QR codes: x^8 + x^4 + x^3 + x^2 + 1. */
  public static final GaloisField QR_CODE_FIELD_256 = new GaloisField(0x011D, 256);

  public final int size;
  public final int[] expTable;
  public final int[] logTable;

  public GaloisField(int primitive, int size) {
    this.size = size;
    this.expTable = new int[size];
    this.logTable = new int[size];
    int x = 1;
    for (int i = 0; i < size; i++) {
      expTable[i] = x;
      x <<= 1;
      if (x >= size) {
        x ^= primitive;
      }
    }
    for (int i = 0; i < size - 1; i++) {
      logTable[expTable[i]] = i;
    }
  }

  public int size() {
    return size;
  }

  public ModulusPoly zero() {
    return new ModulusPoly(this, new int[]{0});
  }

  public ModulusPoly one() {
    return new ModulusPoly(this, new int[]{1});
  }

  /** @return coefficient * x^degree */
  public ModulusPoly buildMonomial(int degree, int coefficient) {
    int[] coefficients = new int[degree + 1];
    coefficients[0] = coefficient;
    return new ModulusPoly(this, coefficients);
  }

  public int addOrSubtract(int a, int b) {
    return a ^ b;
  }

  /** @return 2 to the power of a */
  public int exp(int a) {
    return expTable[a % (size - 1)];
  }

  /** @return the power of 2 that gives a (a != 0) */
  public int log(int a) {
    if (a == 0) {
      throw new ArithmeticException();
    }
    return logTable[a];
  }

  public int inverse(int a) {
    return expTable[(size - 1 - log(a)) % (size - 1)];
  }

  public int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    return expTable[(logTable[a] + logTable[b]) % (size - 1)];
  }
}
