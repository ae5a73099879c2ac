package unnamed;

/**
 * Stand-in for the transcoder's output-format preset (see VideoCompressor): the stand-in engine keeps the
 * video as it is, so the preset only names the target size.
 */
public class CompressOptions {

    public final int maxSize;

    private CompressOptions(int maxSize) {
        this.maxSize = maxSize;
    }

    public static CompressOptions defaultOptions() {
        return new CompressOptions(1280);
    }
}
