/*
 * Derives the output video MediaFormat from only the input's width and height, which
 * VideoFormats.create turns into a new format. passthrough returns null for every input.
 */
package unnamed;

import android.media.MediaFormat;

public class VideoResizer implements MediaFormatStrategy {

    public static final String NAME = StringDecoder.decode(new byte[]{});

    @Override
    public MediaFormat resize(MediaFormat videoInputFormat) {
        int originalWidth = videoInputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int originalHeight = videoInputFormat.getInteger(MediaFormat.KEY_HEIGHT);

        // The output size is read back from the new format rather than assumed, since
        // VideoFormats.create may change the dimensions.
        MediaFormat transformed = VideoFormats.create(originalWidth, originalHeight);
        int outputWidth = transformed.getInteger(MediaFormat.KEY_WIDTH);
        int outputHeight = transformed.getInteger(MediaFormat.KEY_HEIGHT);

        String.format(StringDecoder.decode(new byte[]{}), originalWidth, originalHeight, outputWidth, outputHeight);

        return transformed;
    }

    @Override
    public MediaFormat passthrough(MediaFormat videoInputFormat) {
        return null;
    }
}
