/*
 * Holds a rectangle in a BitMatrix given by four corner points, together with integer x and y
 * limits derived from them. The main constructor fills in a missing side by placing it on the
 * image edge at the other side's y values. merge joins the left side of one box with the right
 * side of another, and addMissingRows returns a new box with one side's top or bottom pushed out
 * by a row count clamped to the image. Every field is final, so a box is not changed after
 * construction.
 */
package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class BoundingBox {

  public final BitMatrix image;
  public final ResultPoint topLeft;
  public final ResultPoint bottomLeft;
  public final ResultPoint topRight;
  public final ResultPoint bottomRight;
  public final int minX;
  public final int maxX;
  public final int minY;
  public final int maxY;

  public BoundingBox(BitMatrix image,
              ResultPoint topLeft,
              ResultPoint bottomLeft,
              ResultPoint topRight,
              ResultPoint bottomRight) throws NotFoundException {
    // A side counts as missing if either of its corners is null; with both sides missing there is
    // nothing to build from.
    boolean leftUnspecified = topLeft == null || bottomLeft == null;
    boolean rightUnspecified = topRight == null || bottomRight == null;
    if (leftUnspecified && rightUnspecified) {
      throw NotFoundException.getNotFoundInstance();
    }
    if (leftUnspecified) {
      // A missing left side is placed at x 0 at the right side's y values; for example, topRight
      // (40, 10) gives topLeft (0, 10).
      topLeft = new ResultPoint(0.0f, topRight.getY());
      bottomLeft = new ResultPoint(0.0f, bottomRight.getY());
    } else if (rightUnspecified) {
      // A missing right side is placed at the last column, width - 1; for example, width 100 and
      // topLeft (5, 12) give topRight (99, 12).
      topRight = new ResultPoint(image.getWidth() - 1, topLeft.getY());
      bottomRight = new ResultPoint(image.getWidth() - 1, bottomLeft.getY());
    }

    this.image = image;
    this.topLeft = topLeft;
    this.bottomLeft = bottomLeft;
    this.topRight = topRight;
    this.bottomRight = bottomRight;
    // Limits are truncated to int: minX comes from the left corners, maxX from the right, minY
    // from the tops and maxY from the bottoms. For example, tops at y 10.7 and 12.2 give minY 10.
    this.minX = (int) Math.min(topLeft.getX(), bottomLeft.getX());
    this.maxX = (int) Math.max(topRight.getX(), bottomRight.getX());
    this.minY = (int) Math.min(topLeft.getY(), topRight.getY());
    this.maxY = (int) Math.max(bottomLeft.getY(), bottomRight.getY());
  }

  /**
   * Copies every field, sharing the same image and point objects.
   */
  public BoundingBox(BoundingBox boundingBox) {
    this.image = boundingBox.image;
    this.topLeft = boundingBox.getTopLeft();
    this.bottomLeft = boundingBox.getBottomLeft();
    this.topRight = boundingBox.getTopRight();
    this.bottomRight = boundingBox.getBottomRight();
    this.minX = boundingBox.getMinX();
    this.maxX = boundingBox.getMaxX();
    this.minY = boundingBox.getMinY();
    this.maxY = boundingBox.getMaxY();
  }

  /**
   * If either box is null the other is returned as is, so two nulls give null. Otherwise the
   * result uses the left box's image and left corners and the right box's right corners.
   */
  public static BoundingBox merge(BoundingBox leftBox, BoundingBox rightBox) throws NotFoundException {
    if (leftBox == null) {
      return rightBox;
    }
    if (rightBox == null) {
      return leftBox;
    }
    return new BoundingBox(leftBox.image, leftBox.topLeft, leftBox.bottomLeft, rightBox.topRight,
        rightBox.bottomRight);
  }

  /**
   * Grows only the side chosen by isLeft, and a count of zero or less leaves that end as it is.
   * For example, a left top at y 5 with 8 start rows clamps to 0, and a bottom at y 95 plus 10
   * rows in a 100-row image clamps to 99.
   */
  public BoundingBox addMissingRows(int missingStartRows, int missingEndRows, boolean isLeft)
      throws NotFoundException {
    ResultPoint newTopLeft = topLeft;
    ResultPoint newBottomLeft = bottomLeft;
    ResultPoint newTopRight = topRight;
    ResultPoint newBottomRight = bottomRight;

    if (missingStartRows > 0) {
      ResultPoint top = isLeft ? topLeft : topRight;
      int newMinY = (int) top.getY() - missingStartRows;
      if (newMinY < 0) {
        newMinY = 0;
      }
      ResultPoint newTop = new ResultPoint(top.getX(), newMinY);
      if (isLeft) {
        newTopLeft = newTop;
      } else {
        newTopRight = newTop;
      }
    }

    if (missingEndRows > 0) {
      ResultPoint bottom = isLeft ? bottomLeft : bottomRight;
      int newMaxY = (int) bottom.getY() + missingEndRows;
      if (newMaxY >= image.getHeight()) {
        newMaxY = image.getHeight() - 1;
      }
      ResultPoint newBottom = new ResultPoint(bottom.getX(), newMaxY);
      if (isLeft) {
        newBottomLeft = newBottom;
      } else {
        newBottomRight = newBottom;
      }
    }

    // Built through the main constructor, so the min and max limits are computed again from the
    // new corners.
    return new BoundingBox(image, newTopLeft, newBottomLeft, newTopRight, newBottomRight);
  }

  public ResultPoint getTopLeft() {
    return topLeft;
  }

  public ResultPoint getTopRight() {
    return topRight;
  }

  public ResultPoint getBottomLeft() {
    return bottomLeft;
  }

  public ResultPoint getBottomRight() {
    return bottomRight;
  }

  public int getMinX() {
    return minX;
  }

  public int getMaxX() {
    return maxX;
  }

  public int getMinY() {
    return minY;
  }

  public int getMaxY() {
    return maxY;
  }

}
