package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the video transcoder engine (android-transcoder's MediaTranscoder, not served on Maven
 * Central; device codecs don't run here): it writes the video to the output file as it is, without
 * re-encoding, and reports progress (0..1) and the end on the main thread.
 */
public class VideoCompressor {

    public interface CompressListener {
        void onProgress(double progress);

        void onSuccess();

        void onCancelled();

        void onError(Exception error);
    }

    private static VideoCompressor instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized VideoCompressor getInstance() {
        if (instance == null) instance = new VideoCompressor();
        return instance;
    }

    public void compress(final FileDescriptor input, final String outputPath, CompressOptions options, final CompressListener listener) {
        new Thread(() -> {
            try (FileInputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(outputPath)) {
                long total = Math.max(1, in.getChannel().size());
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    final double progress = (double) done / total;
                    handler.post(() -> listener.onProgress(progress));
                }
                handler.post(listener::onSuccess);
            } catch (Exception e) {
                handler.post(() -> listener.onError(e));
            }
        }).start();
    }
}
