package unnamed;

/** Limits of a {@link TilePool}. */
public final class TileSettings {

    public static final class TileLimits {
        /** Active and recycled tiles together. */
        public static final int maxTiles = 120;
        /** Tiles kept in the pool. */
        public static final int maxPooledTiles = 8;
    }
}
