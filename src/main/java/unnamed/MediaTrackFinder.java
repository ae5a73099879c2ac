package unnamed;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class MediaTrackFinder {

    /**
     * Holder for discovered track information.
     */
    public static class TrackInfo {
        public int videoIndex;
        public int audioIndex;
        public MediaFormat videoFormat;
        public MediaFormat audioFormat;

        public TrackInfo() {}
    }

    /**
     * Locates video and audio tracks in the given extractor.
     * Video track is required; audio is optional.
     *
     * @param extractor the media extractor to scan
     * @return a TrackInfo with discovered indices and formats
     * @throws IllegalArgumentException if no video track is found
     */
    public static TrackInfo findTracks(MediaExtractor extractor) {
        TrackInfo result = new TrackInfo();
        result.videoIndex = -1;
        result.audioIndex = -1;

        int total = extractor.getTrackCount();
        for (int idx = 0; idx < total; idx++) {
            MediaFormat fmt = extractor.getTrackFormat(idx);
            String mime = fmt.getString(MediaFormat.KEY_MIME);

            if (result.videoIndex < 0 && mime.startsWith("video/")) {
                result.videoIndex = idx;
                result.videoFormat = fmt;
            } else if (result.audioIndex < 0 && mime.startsWith("audio/")) {
                result.audioIndex = idx;
                result.audioFormat = fmt;
            }

            // Stop early if both found
            if (result.videoIndex >= 0 && result.audioIndex >= 0) {
                break;
            }
        }

        if (result.videoIndex < 0) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}));
        }

        return result;
    }
}
