package unnamed;

import com.google.zxing.NotFoundException;

public final class BoundingBox {

  public final b21 image;
  public final u11 topLeft;
  public final u11 bottomLeft;
  public final u11 topRight;
  public final u11 bottomRight;
  public final int minX;
  public final int maxX;
  public final int minY;
  public final int maxY;

  public BoundingBox(b21 image,
              u11 topLeft,
              u11 bottomLeft,
              u11 topRight,
              u11 bottomRight) throws NotFoundException {
    boolean leftUnspecified = topLeft == null || bottomLeft == null;
    boolean rightUnspecified = topRight == null || bottomRight == null;
    if (leftUnspecified && rightUnspecified) {
      throw NotFoundException.a();
    }
    if (leftUnspecified) {
      topLeft = new u11(0.0f, topRight.d());
      bottomLeft = new u11(0.0f, bottomRight.d());
    } else if (rightUnspecified) {
      topRight = new u11(image.k() - 1, topLeft.d());
      bottomRight = new u11(image.k() - 1, bottomLeft.d());
    }

    this.image = image;
    this.topLeft = topLeft;
    this.bottomLeft = bottomLeft;
    this.topRight = topRight;
    this.bottomRight = bottomRight;
    this.minX = (int) Math.min(topLeft.c(), bottomLeft.c());
    this.maxX = (int) Math.max(topRight.c(), bottomRight.c());
    this.minY = (int) Math.min(topLeft.d(), topRight.d());
    this.maxY = (int) Math.max(bottomLeft.d(), bottomRight.d());
  }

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

  public BoundingBox addMissingRows(int missingStartRows, int missingEndRows, boolean isLeft)
      throws NotFoundException {
    u11 newTopLeft = topLeft;
    u11 newBottomLeft = bottomLeft;
    u11 newTopRight = topRight;
    u11 newBottomRight = bottomRight;

    if (missingStartRows > 0) {
      u11 top = isLeft ? topLeft : topRight;
      int newMinY = (int) top.d() - missingStartRows;
      if (newMinY < 0) {
        newMinY = 0;
      }
      u11 newTop = new u11(top.c(), newMinY);
      if (isLeft) {
        newTopLeft = newTop;
      } else {
        newTopRight = newTop;
      }
    }

    if (missingEndRows > 0) {
      u11 bottom = isLeft ? bottomLeft : bottomRight;
      int newMaxY = (int) bottom.d() + missingEndRows;
      if (newMaxY >= image.h()) {
        newMaxY = image.h() - 1;
      }
      u11 newBottom = new u11(bottom.c(), newMaxY);
      if (isLeft) {
        newBottomLeft = newBottom;
      } else {
        newBottomRight = newBottom;
      }
    }

    return new BoundingBox(image, newTopLeft, newBottomLeft, newTopRight, newBottomRight);
  }

  public u11 getTopLeft() {
    return topLeft;
  }

  public u11 getTopRight() {
    return topRight;
  }

  public u11 getBottomLeft() {
    return bottomLeft;
  }

  public u11 getBottomRight() {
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
