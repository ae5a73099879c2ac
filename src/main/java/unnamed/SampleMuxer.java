/*
 * Buffers encoded samples in one direct buffer until setFormat has supplied the video format and,
 * unless allowVideoOnly is set, the audio format. The flushPendingSamples call that finds these
 * formats notifies readyListener, adds the tracks, starts the muxer and replays the buffered
 * samples in arrival order. After that, writeSampleData passes samples straight to the muxer. No
 * field is synchronized, so callers must keep the calls in order.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Muxes audio and video samples into a {@link MediaMuxer}, holding samples back
 * until the muxer has been given the needed track formats.
 */
public class SampleMuxer {
  /**
   * Describes what a sample represents.
   */
  public enum TrackType {
    VIDEO,
    AUDIO
}

  public static final String TAG = StringDecoder.decode(new byte[]{});

  /**
   * When true, muxing starts as soon as the video format is known, without waiting for audio.
   */
  public boolean allowVideoOnly = false;

  public interface ReadyListener {
    void onReady();
  }

  public final MediaMuxer muxer;
  public final ReadyListener readyListener;
  public final List<PendingSample> pendingSamples;
  /**
   * Both track indexes are valid only after flushPendingSamples has started the muxer.
   */
  public int videoTrackIndex;
  public int audioTrackIndex;
  public MediaFormat videoFormat;
  public MediaFormat audioFormat;
  /**
   * Holds the bytes of all buffered samples back to back; each PendingSample keeps only its size,
   * so the flush rebuilds the offsets in order.
   */
  public ByteBuffer pendingBuffer;
  /**
   * Set once the muxer starts; after that, setFormat is ignored and samples skip the buffer.
   */
  public boolean started;

  public SampleMuxer(MediaMuxer muxer, boolean allowVideoOnly, ReadyListener readyListener) {
    this.muxer = muxer;
    this.readyListener = readyListener;
    this.pendingSamples = new ArrayList<>();
    this.allowVideoOnly = allowVideoOnly;
  }

  public void setFormat(TrackType sampleType, MediaFormat format) {
    if (started) {
      // the muxer takes its tracks only before it starts: a video-only start keeps no audio
      return;
    }
    switch (sampleType) {
      case VIDEO:
        videoFormat = format;
        break;

      case AUDIO:
        audioFormat = format;
        break;

      default:
        throw new AssertionError();
    }
    // Each new format retries the start, which returns early until the required formats are
    // present.
    flushPendingSamples();
  }

  public void writeSampleData(TrackType sampleType, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
    if (started) {
      // Audio that arrives after a video-only start has no track, so it is dropped.
      if (sampleType == TrackType.AUDIO && audioFormat == null) return;
      muxer.writeSampleData(getTrackIndex(sampleType), buffer, bufferInfo);
      return;
    }

    // Save the sample for later
    ((Buffer) buffer).limit(bufferInfo.offset + bufferInfo.size);
    ((Buffer) buffer).position(bufferInfo.offset);

    // The capacity is fixed at 65536 bytes, so all samples held before the start must fit, or put
    // throws BufferOverflowException.
    if (pendingBuffer == null) {
      pendingBuffer = ByteBuffer.allocateDirect(65536).order(ByteOrder.nativeOrder());
    }
    // The limit and position set above make this copy only the sample's bytes, from offset up to
    // offset+size.
    pendingBuffer.put(buffer);

    // The original offset is not kept, because the bytes now sit at the next position in
    // pendingBuffer.
    pendingSamples.add(new PendingSample(sampleType, bufferInfo.size, bufferInfo));
  }

  public final int getTrackIndex(SampleMuxer.TrackType sampleType) {
    switch (sampleType) {
      case VIDEO:
        return videoTrackIndex;
      case AUDIO:
        return audioTrackIndex;
      default:
        throw new AssertionError();
    }
  }

  public final void flushPendingSamples() {
    if (null == videoFormat) {
      // We have nothing to do until we've seen the video format.
      return;
    }

    if (!allowVideoOnly && null == this.audioFormat) {
      // We have nothing to do until we've seen both.
      return;
    }

    // The listener runs before any track is added, while the muxer is not yet started.
    readyListener.onReady();
    videoTrackIndex = muxer.addTrack(videoFormat);
    String videoTrackMessage = StringDecoder.decode(new byte[]{}) + videoTrackIndex + StringDecoder.decode(new byte[]{})
        + videoFormat.getString(MediaFormat.KEY_MIME) + StringDecoder.decode(new byte[]{});

    // After a video-only start, no audio track is added and audioTrackIndex stays 0.
    if (audioFormat != null) {
      audioTrackIndex = muxer.addTrack(audioFormat);
      String audioTrackMessage = StringDecoder.decode(new byte[]{}) + audioTrackIndex + StringDecoder.decode(new byte[]{})
          + this.audioFormat.getString(MediaFormat.KEY_MIME) + StringDecoder.decode(new byte[]{});
    }

    muxer.start();
    started = true;

    // Nothing was buffered, so an empty buffer lets the replay loop run over no samples.
    if (pendingBuffer == null) {
      pendingBuffer = ByteBuffer.allocate(0);
    }

    ((Buffer) pendingBuffer).flip();

    String flushMessage = StringDecoder.decode(new byte[]{}) + pendingSamples.size() + StringDecoder.decode(new byte[]{})
        + pendingBuffer.limit() + StringDecoder.decode(new byte[]{});

    // The flip above sets the position to 0 and the limit to the bytes written. offset then walks
    // the samples in order: for example, sizes 100 and 40 give offsets 0 and 100.
    int offset = 0;
    final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    for (final PendingSample sample : pendingSamples) {
      sample.fillBufferInfo(bufferInfo, offset);
      muxer.writeSampleData(getTrackIndex(sample.trackType), pendingBuffer, bufferInfo);
      offset += sample.size;
    }

    // Clearing here means the buffered samples are replayed only once.
    pendingSamples.clear();
    pendingBuffer = null;
  }

  /**
   * Metadata for one buffered sample; its bytes are held in pendingBuffer, not here.
   */
  public static class PendingSample {
    public final int size;
    public final TrackType trackType;
    public final long presentationTimeUs;
    public final int flags;

    public PendingSample(TrackType trackType, int size, MediaCodec.BufferInfo bufferInfo) {
      this.trackType = trackType;
      this.size = size;
      this.presentationTimeUs = bufferInfo.presentationTimeUs;
      this.flags = bufferInfo.flags;
    }

    public final void fillBufferInfo(MediaCodec.BufferInfo output, int offset) {
      // offset is where the sample starts inside pendingBuffer, supplied by the flush loop.
      output.set(offset, size, presentationTimeUs, flags);
    }
  }
}
