package unnamed;

import android.os.Process;

/**
 * A convenience {@link Runnable} that calls the {@link Process#setThreadPriority(int)} before running {@link #doWork()}.
 */
public abstract class PriorityRunnable implements Runnable {
    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        doWork();
    }
    public abstract void doWork();
}
