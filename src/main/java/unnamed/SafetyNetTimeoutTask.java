package unnamed;

import com.rentavel.dragonce.App;

/**
 * Runs 15 s after a SafetyNet warning (result 1): the warning period ends. Within it, a return of the app to
 * the foreground shows the warning again and closes the app (App.registerLifecycleListener).
 */
public class SafetyNetTimeoutTask implements Runnable {

    public final App app;

    public SafetyNetTimeoutTask(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.safetyNetFailed = false;
    }
}
