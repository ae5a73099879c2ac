package unnamed;

import com.google.zxing.ChecksumException;

/**
 * <p>Error correction of codewords over the modulus field.</p>
 */
public final class ErrorCorrectionDecoder {
  public final GaloisField field = GaloisField.QR_CODE_FIELD_256;

  /**
   * <p>Given data and error-correction codewords received, possibly corrupted by errors, attempts to
   * correct the errors in-place.</p>
   *
   * @param received data and error-correction codewords
   * @param twoS number of error-correction codewords
   * @param erasureList positions of known erasures, may be null
   * @return the number of errors corrected
   * @throws ChecksumException if error correction fails
   */
  public int correctErrors(int[] received, int twoS, int[] erasureList) throws ChecksumException {
    final ModulusPoly poly = new ModulusPoly(this.field, received);
    final int[] queries = new int[twoS];
    boolean hasError = false;
    int index = twoS - 1;
    while (index >= 0) {
      queries[index] = poly.evaluate(this.field.exp(twoS - index));
      if (queries[index] != 0) {
        hasError = true;
      }
      index = index - 1;
    }
    if (!hasError) {
      return 0;
    }
    // The known erasures are multiplied into a locator that is not used further.
    ModulusPoly knownErrors = this.field.one();
    ModulusPoly term;
    if (erasureList != null) {
      int length = erasureList.length;
      index = 0;
      while (index < length) {
        term = new ModulusPoly(this.field, new int[]{this.field.addOrSubtract(0, this.field.exp((received.length - 1) - erasureList[index])), 1});
        knownErrors = knownErrors.multiply(term);
        index = index + 1;
      }
    }
    ModulusPoly syndrome = new ModulusPoly(this.field, queries);
    ModulusPoly[] sigmaOmega = runEuclid(this.field.buildMonomial(twoS, 1), syndrome, twoS);
    ModulusPoly sigma = sigmaOmega[0];
    ModulusPoly omega = sigmaOmega[1];
    int[] errorLocations = findErrorLocations(sigma);
    int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
    for (index = 0; index < errorLocations.length; index++) {
      int position = received.length - 1 - this.field.log(errorLocations[index]);
      if (position < 0) {
        throw ChecksumException.getChecksumInstance();
      }
      received[position] = this.field.addOrSubtract(received[position], errorMagnitudes[index]);
    }
    return errorLocations.length;
  }

  /**
   * <p>Given a polynomial which represents the error locations, find the error locations.</p>
   *
   * @param poly error locator polynomial
   * @return the error locations
   * @throws ChecksumException if the number of roots does not match the degree
   */
  public final int[] findErrorLocations(ModulusPoly poly) throws ChecksumException {
    final int d = poly.degree();
    final int[] res = new int[d];
    int resIndex = 0;
    for (int i = 1; i < this.field.size() && resIndex < d; i++) {
      if (poly.evaluate(i) == 0) {
        res[resIndex] = this.field.inverse(i);
        resIndex++;
      }
    }
    if (resIndex != d) {
      throw ChecksumException.getChecksumInstance();
    }
    return res;
  }

  public final int[] findErrorMagnitudes(ModulusPoly errorEvaluator, ModulusPoly errorLocator, int[] errorLocations) {
    final int d = errorLocator.degree();
    final int[] derivativeCoefficients = new int[d];
    // formal derivative of the error locator
    for (int i = 1; i <= d; i++) {
      derivativeCoefficients[d - i] = this.field.multiply(i, errorLocator.coefficient(i));
    }
    ModulusPoly derivative = new ModulusPoly(this.field, derivativeCoefficients);
    int length = errorLocations.length;
    int[] res = new int[length];
    for (int i = 0; i < length; i++) {
      int locationInverse = this.field.inverse(errorLocations[i]);
      int numerator = this.field.addOrSubtract(0, errorEvaluator.evaluate(locationInverse));
      int denominator = this.field.inverse(derivative.evaluate(locationInverse));
      res[i] = this.field.multiply(numerator, denominator);
    }
    return res;
  }

  /**
   * Runs the extended Euclidean algorithm until the remainder's degree drops below half of
   * {@code twoS}, and returns the normalized error locator and error evaluator.
   */
  public final ModulusPoly[] runEuclid(ModulusPoly a, ModulusPoly b, int twoS) throws ChecksumException {
    if (a.degree() < b.degree()) {
      ModulusPoly temp = b;
      b = a;
      a = temp;
    }
    ModulusPoly dividend = b;
    ModulusPoly divisor = a;
    ModulusPoly t = this.field.zero();
    ModulusPoly nextT = this.field.one();
    while (true) {
      ModulusPoly previous = dividend;
      dividend = divisor;
      divisor = previous;
      ModulusPoly lastT = t;
      t = nextT;
      if (divisor.degree() < twoS / 2) {
        break;
      }
      if (divisor.isZero()) {
        throw ChecksumException.getChecksumInstance();
      }
      ModulusPoly quotient = this.field.zero();
      int leadingCoefficient = divisor.coefficient(divisor.degree());
      int leadingInverse = this.field.inverse(leadingCoefficient);
      while (dividend.degree() >= divisor.degree() && !dividend.isZero()) {
        int degreeDiff = dividend.degree() - divisor.degree();
        int scale = this.field.multiply(dividend.coefficient(dividend.degree()), leadingInverse);
        quotient = quotient.add(this.field.buildMonomial(degreeDiff, scale));
        dividend = dividend.subtract(divisor.multiplyByMonomial(degreeDiff, scale));
      }
      nextT = quotient.multiply(t).subtract(lastT).negate();
    }
    int lastCoefficient = t.coefficient(0);
    if (lastCoefficient == 0) {
      throw ChecksumException.getChecksumInstance();
    }
    int inverse = this.field.inverse(lastCoefficient);
    return new ModulusPoly[]{t.multiplyScalar(inverse), divisor.multiplyScalar(inverse)};
  }
}
