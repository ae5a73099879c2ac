package unnamed;

/**
 * Stand-in for the transcoder's output-format preset (see VideoCompressor): the stand-in engine keeps the
 * video as it is, so there is one preset.
 */
public class CompressOptions {

    public static CompressOptions defaultOptions() {
        return new CompressOptions();
    }
}
