package unnamed;

import java.util.Arrays;

/**
 * A polynomial over a GaloisField, its coefficients from the highest degree down (leading zeros
 * dropped), as ErrorCorrectionDecoder uses it.
 */
public final class ModulusPoly {
  public final GaloisField field;
  public final int[] coefficients;

  public ModulusPoly(GaloisField field, int[] coefficients) {
    int first = 0;
    while (first < coefficients.length - 1 && coefficients[first] == 0) {
      first++;
    }
    this.field = field;
    this.coefficients = Arrays.copyOfRange(coefficients, first, coefficients.length);
  }

  public int degree() {
    return coefficients.length - 1;
  }

  public boolean isZero() {
    return coefficients[0] == 0;
  }

  /** @return the coefficient of x^degree */
  public int coefficient(int degree) {
    return coefficients[coefficients.length - 1 - degree];
  }

  /** @return the value at a */
  public int evaluate(int a) {
    int result = 0;
    for (int c : coefficients) {
      result = field.addOrSubtract(field.multiply(a, result), c);
    }
    return result;
  }

  public ModulusPoly add(ModulusPoly other) {
    int[] small = coefficients.length < other.coefficients.length ? coefficients : other.coefficients;
    int[] sum = (small == coefficients ? other.coefficients : coefficients).clone();
    int offset = sum.length - small.length;
    for (int i = 0; i < small.length; i++) {
      sum[offset + i] = field.addOrSubtract(sum[offset + i], small[i]);
    }
    return new ModulusPoly(field, sum);
  }

  public ModulusPoly subtract(ModulusPoly other) {
    return add(other.negate());
  }

  public ModulusPoly negate() {
    int[] negative = new int[coefficients.length];
    for (int i = 0; i < negative.length; i++) {
      negative[i] = field.addOrSubtract(0, coefficients[i]);
    }
    return new ModulusPoly(field, negative);
  }

  public ModulusPoly multiply(ModulusPoly other) {
    int[] product = new int[coefficients.length + other.coefficients.length - 1];
    for (int i = 0; i < coefficients.length; i++) {
      for (int j = 0; j < other.coefficients.length; j++) {
        product[i + j] = field.addOrSubtract(product[i + j], field.multiply(coefficients[i], other.coefficients[j]));
      }
    }
    return new ModulusPoly(field, product);
  }

  public ModulusPoly multiplyScalar(int scalar) {
    return multiplyByMonomial(0, scalar);
  }

  /** @return this * coefficient * x^degree */
  public ModulusPoly multiplyByMonomial(int degree, int coefficient) {
    int[] product = new int[coefficients.length + degree];
    for (int i = 0; i < coefficients.length; i++) {
      product[i] = field.multiply(coefficients[i], coefficient);
    }
    return new ModulusPoly(field, product);
  }
}
