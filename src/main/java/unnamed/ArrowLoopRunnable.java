package unnamed;

public class ArrowLoopRunnable implements Runnable {
    public final ArrowLoopListener instance;

    public ArrowLoopRunnable(ArrowLoopListener listener) {
        instance = listener;
    }

    @Override
    public void run() {
        instance.set.start();
    }
}
