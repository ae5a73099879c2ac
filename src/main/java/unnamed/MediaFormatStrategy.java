package unnamed;

import android.media.MediaFormat;

/** Chooses a transcode's output formats from its input formats; null keeps a track as it is. */
public interface MediaFormatStrategy {

    MediaFormat resize(MediaFormat videoInputFormat);

    MediaFormat passthrough(MediaFormat audioInputFormat);
}
