package unnamed;

public enum LevelCode {
    L(1),
    M(0),
    Q(3),
    H(2);

    // ordered so that each level sits at the index given to its constructor
    public static final LevelCode[] VALUES_BY_INDEX = new LevelCode[]{M, L, H, Q};

    LevelCode(int bits) {}

    public static LevelCode fromIndex(int ordinal) {
        if (ordinal < 0 || ordinal >= VALUES_BY_INDEX.length) throw new IllegalArgumentException();
        return VALUES_BY_INDEX[ordinal];
    }
}
