package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/** Output video formats for {@link VideoResizer}. */
public final class VideoFormats {

    public static final int LONG_SIDE = 960;

    /** H.264 at the input's aspect, its longer side at most {@link #LONG_SIDE} (even sizes). */
    public static MediaFormat create(int width, int height) {
        float scale = Math.min(1f, (float) LONG_SIDE / Math.max(width, height));
        int w = Math.round(width * scale) & ~1;
        int h = Math.round(height * scale) & ~1;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000 * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }
}
