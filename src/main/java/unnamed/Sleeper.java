package unnamed;

/**
 * Sleeps for a given number of milliseconds.
 */
public interface Sleeper {
    Sleeper DEFAULT = new Sleeper() {

        @Override
        public void sleep(long durationMillis) throws InterruptedException {
            Thread.sleep(durationMillis);
        }
    };

    void sleep(long durationMillis) throws InterruptedException;
}
