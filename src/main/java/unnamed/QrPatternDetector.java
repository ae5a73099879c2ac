package unnamed;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Finds the corner points of barcodes in a bit matrix by searching its rows for two guard patterns.
 */
public final class QrPatternDetector {

  public static final int[] SEARCH_OFFSETS_FIRST = new int[] {8, 1, 1, 1, 1, 1, 1, 3};
  public static final int[] CORNER_INDEX_TOP = new int[] {0, 4, 1, 5};
  public static final int[] SEARCH_OFFSETS_SECOND = new int[] {7, 1, 1, 3, 1, 1, 1, 2, 1};
  public static final int[] CORNER_INDEX_BOTTOM = new int[] {6, 2, 7, 3};

  public static PDF417DetectorResult detect(BinaryBitmap image, Map<DecodeHintType,?> hints, boolean multi)
      throws NotFoundException {
    BitMatrix matrix = image.getBlackMatrix();
    List<ResultPoint[]> patterns = findFinderPatterns(multi, matrix);
    if (patterns.isEmpty()) {
      // nothing found, retry on a transformed copy
      matrix = matrix.clone();
      matrix.rotate180();
      patterns = findFinderPatterns(multi, matrix);
    }
    return new PDF417DetectorResult(matrix, patterns);
  }

  public static List<ResultPoint[]> findFinderPatterns(boolean multi, BitMatrix image) {
    List<ResultPoint[]> result = new ArrayList<>();
    int top = 0;
    int column = 0;
    boolean foundInRow = false;
    while (top < image.getHeight()) {
      ResultPoint[] points = findPatternSet(image, top, column);
      if (points[0] == null && points[3] == null) {
        if (!foundInRow) {
          break;
        }
        foundInRow = false;
        column = 0;
        // move the top below every pattern set found so far
        for (ResultPoint[] found : result) {
          if (found[1] != null) {
            top = (int) Math.max(top, found[1].getY());
          }
          if (found[3] != null) {
            top = Math.max(top, (int) found[3].getY());
          }
        }
        top += 5;
        continue;
      }
      foundInRow = true;
      result.add(points);

      if (!multi) {
        break;
      }
      if (points[2] != null) {
        column = (int) points[2].getX();
        top = (int) points[2].getY();
      } else {
        column = (int) points[4].getX();
        top = (int) points[4].getY();
      }
    }

    return result;
  }

  public static int[] findGuardPattern(BitMatrix matrix, int startX, int top, int boundsRight,
                               boolean whiteFirst, int[] pattern, int[] counters) {
    Arrays.fill(counters, 0, counters.length, 0);
    int patternLength = pattern.length;
    boolean isWhite = whiteFirst;
    int counterPosition = 0;

    int x = startX;
    // step back over at most three set pixels before the start
    for (int c = 0; matrix.get(x, top) && x > 0 && c < 3; c++) {
      x--;
    }
    int patternStart = x;
    for (; x < boundsRight; x++) {
      if (matrix.get(x, top) != isWhite) {
        counters[counterPosition]++;
      } else {
        if (counterPosition == patternLength - 1) {
          if (patternMatchVariance(counters, pattern, 0.8f) < 0.42f) {
            return new int[] {patternStart, x};
          }
          patternStart += counters[0] + counters[1];
          System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
          counters[counterPosition - 1] = 0;
          counters[counterPosition] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        counters[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }
    if (counterPosition == patternLength - 1 && patternMatchVariance(counters, pattern, 0.8f) < 0.42f) {
      return new int[] {patternStart, x - 1};
    }
    return null;
  }

  public static ResultPoint[] findCornerPatterns(BitMatrix matrix, int maxRow, int maxCol, int startRow,
                                   int startCol, int[] guardSearchOffsets) {
    ResultPoint[] result = new ResultPoint[4];
    int[] counters = new int[guardSearchOffsets.length];
    boolean isGuardFound = false;

    // find the first row holding the pattern, then move up to its top edge
    while (startRow < maxRow) {
        int[] range = findGuardPattern(matrix, startCol, startRow, maxCol, false, guardSearchOffsets, counters);
        if (range != null) {
            isGuardFound = true;
            while (startRow > 0) {
                int[] lastRange = findGuardPattern(matrix, startCol, --startRow, maxCol, false, guardSearchOffsets, counters);
                if (lastRange == null) {
                    startRow++;
                    break;
                } else {
                    range = lastRange;
                }
            }
            result[0] = new ResultPoint(range[0], startRow);
            result[1] = new ResultPoint(range[1], startRow);
            break;
        } else {
            startRow += 5;
        }
    }
    int lastRow = startRow + 1;
    // follow the pattern down to its last row, allowing a few rows to miss
    if (isGuardFound) {
        int[] range = { (int) result[0].getX(), (int) result[1].getX() };
        int leniency = 0;
        for (; lastRow < maxRow; lastRow++) {
            int[] lastRange = findGuardPattern(matrix, range[0], lastRow, maxCol, false, guardSearchOffsets, counters);
            if (lastRange != null && Math.abs(range[0] - lastRange[0]) < 5 && Math.abs(range[1] - lastRange[1]) < 5) {
                range = lastRange;
                leniency = 0;
            } else {
                if (leniency > 25) {
                    break;
                }
                leniency += 1;
            }
        }
        lastRow -= leniency + 1;
        result[2] = new ResultPoint(range[0], lastRow);
        result[3] = new ResultPoint(range[1], lastRow);
    }
    if (lastRow - startRow < 10) {
        Arrays.fill(result, null);
    }
    return result;
  }
  
  public static ResultPoint[] findPatternSet(BitMatrix matrix, int startRow, int startCol) {
    int maxRow = matrix.getHeight();
    int maxCol = matrix.getWidth();
  
    ResultPoint[] result = new ResultPoint[8];
    ResultPoint[] top = findCornerPatterns(
        matrix, maxRow, maxCol, startRow, startCol, SEARCH_OFFSETS_FIRST);
    placePoints(result, top, CORNER_INDEX_TOP);
    // continue the second search from the point at index 4, if one was placed there
    if (result[4] != null) {
      startCol = (int) result[4].getX();
      startRow = (int) result[4].getY();
    }
    ResultPoint[] bottom = findCornerPatterns(
        matrix, maxRow, maxCol, startRow, startCol, SEARCH_OFFSETS_SECOND);
    placePoints(result, bottom, CORNER_INDEX_BOTTOM);
    return result;
  }

  public static void placePoints(ResultPoint[] points, ResultPoint[] extra, int[] indexes) {
    for (int i = 0; i < indexes.length; i++) {
      points[indexes[i]] = extra[i];
    }
  }

  /**
   * Determines how closely a set of observed counts of runs of black/white values matches a given
   * target pattern. This is reported as the ratio of the total variance from the expected pattern
   * proportions across all pattern elements, to the total of the observed counts.
   * 
   * @param counters observed counters
   * @param pattern expected pattern
   * @param maxIndividualVariance The most any counter can differ before we give up
   * @return ratio of total variance between counters and pattern compared to the total of the counters
   */
  public static float patternMatchVariance(int[] counters, int[] pattern, float maxIndividualVariance) {
    int numCounters = counters.length;
    int total = 0;
    int patternLength = 0;
    for (int i = 0; i < numCounters; i++) {
      total += counters[i];
      patternLength += pattern[i];
    }
    if (total < patternLength) {
      // If we don't even have one pixel per unit of bar width, assume this is too small
      // to reliably match, so fail:
      return Float.POSITIVE_INFINITY;
    }

    float unitBarWidth = (float) total / patternLength;
    maxIndividualVariance *= unitBarWidth;
    float totalVariance = 0.0f;
    for (int x = 0; x < numCounters; x++) {
      int value = counters[x];
      float scaledPattern = pattern[x] * unitBarWidth;
      float variance = value > scaledPattern ? value - scaledPattern : scaledPattern - value;
      if (variance > maxIndividualVariance) {
        return Float.POSITIVE_INFINITY;
      }
      totalVariance += variance;
    }
    return totalVariance / total;
  }

}
