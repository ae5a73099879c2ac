package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer of a screen; the page list stops it when it leaves the screen.
 */
public class PollingTimer {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean running = false;

    public PollingTimer(Context context) {
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        running = false;
    }
}
