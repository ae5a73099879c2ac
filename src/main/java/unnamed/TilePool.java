package unnamed;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Holds {@link Tile} instances in an active queue and a recycled queue, both ordered by age,
 * and in a pool; bitmaps are recycled once the limits in {@link TileSettings.TileLimits} are reached.
 **/
public class TilePool {

  public final Object lock = new Object();
  public final TileAgeComparator ageComparator = new TileAgeComparator();
  public final PriorityQueue<Tile> activeTiles = new PriorityQueue<>(TileSettings.TileLimits.maxTiles, ageComparator);
  public final PriorityQueue<Tile> recycledTiles = new PriorityQueue<>(TileSettings.TileLimits.maxTiles, ageComparator);
  public final List<Tile> pooledTiles = new ArrayList<>();

  /**
   * Used to sort PriorityQueue of tiles by age.
   */
  public class TileAgeComparator implements Comparator<Tile> {

    @Override
    public int compare(Tile o1, Tile o2) {
      return o1.getAge() == o2.getAge() ? 0 : o1.getAge() > o2.getAge() ? 1 : -1;
    }
  }

  public void addActive(Tile tile) {
    synchronized (lock) {
      trimToLimit();
      activeTiles.offer(tile);
    }
  }

  public void putInPool(Tile tile) {
    synchronized (pooledTiles) {
      if (pooledTiles.size() >= TileSettings.TileLimits.maxPooledTiles) {
        Tile freeTile = pooledTiles.remove(0);
        freeTile.getBitmap().recycle();
      }
      pooledTiles.add(tile);
    }
  }

  public boolean containsTile(int sRect, int gRect, float sWidth, float sHeight, RectF sTileRect) {
    Tile tile = new Tile(sRect, gRect, null, sWidth, sHeight, sTileRect, true, 0);
    synchronized (pooledTiles) {
      for (Tile freeTile : pooledTiles) {
        if (freeTile.equals(tile)) {
          return true;
        }
      }
      return false;
    }
  }

  public List<Tile> getAllTiles() {
    synchronized (lock) {
      List<Tile> tiles = new ArrayList<>(recycledTiles);
      tiles.addAll(activeTiles);
      return tiles;
    }
  }

  public List<Tile> getPooledTiles() {
    synchronized (pooledTiles) {
      return pooledTiles;
    }
  }

  public final void trimToLimit() {
    synchronized (lock) {
      // First, attempt to remove recycled tiles.
      while (activeTiles.size() + recycledTiles.size() >= TileSettings.TileLimits.maxTiles && !recycledTiles.isEmpty()) {
        Tile bitmap = recycledTiles.poll();
        bitmap.getBitmap().recycle();
      }
      // Then attempt to remove active tiles.
      while (activeTiles.size() + recycledTiles.size() >= TileSettings.TileLimits.maxTiles && !activeTiles.isEmpty()) {
        Tile bitmap = activeTiles.poll();
        bitmap.getBitmap().recycle();
      }
    }
  }

  public void moveActiveToRecycled() {
    synchronized (lock) {
      recycledTiles.addAll(activeTiles);
      activeTiles.clear();
    }
  }

  public void clearAll() {
    synchronized (lock) {
      for (Tile bitmap : recycledTiles) {
        bitmap.getBitmap().recycle();
      }
      recycledTiles.clear();

      for (Tile bitmap : activeTiles) {
        bitmap.getBitmap().recycle();
      }
      activeTiles.clear();
    }

    synchronized (pooledTiles) {
      for (Tile bitmap : pooledTiles) {
        bitmap.getBitmap().recycle();
      }
      pooledTiles.clear();
    }
  }

  /**
   * Moves a matching recycled tile back to the active tiles with the given sample size.
   *
   * @param sampleSize The sample size
   * @return true if a matching tile was recycled or is already active
   */
  public boolean tryReuse(int sRect, int gRect, float sWidth, float sHeight, RectF sTileRect, int sampleSize) {
    Tile find = new Tile(sRect, gRect, null, sWidth, sHeight, sTileRect, false, 0);
    synchronized (lock) {
      Tile bitmap = findTile(recycledTiles, find);
      if (bitmap != null) {
        recycledTiles.remove(bitmap);
        bitmap.setSampleSize(sampleSize);
        activeTiles.offer(bitmap);
        return true;
      }
      return findTile(activeTiles, find) != null;
    }
  }

  public static Tile findTile(PriorityQueue<Tile> tiles, Tile stamp) {
    for (Tile tile : tiles) {
      if (tile.equals(stamp)) {
        return tile;
      }
    }
    return null;
  }

}
