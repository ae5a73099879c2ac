/*
 * Holds one shared, lazily created set of authentication settings and collaborators, and routes an
 * authenticate call either to a prompt controller or to a fallback controller and view pair. The
 * integer state gates teardown: reset() does nothing while suspended (2), only steps back from
 * started (1) to idle (0), and clears every field and the shared instance only from idle. So after
 * markStarted(), two reset() calls are needed to release everything.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;

import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

public class BiometricSession {
    /**
     * Created by getInstance() and set to null by reset() from the idle state, so a later
     * getInstance() returns a fresh object; peekInstance() reads it without creating one.
     */
    public static BiometricSession instance;

    public BiometricPrompt.AuthenticationCallback callback;
    public int allowedAuthenticators;
    public int errorCode = 0;
    public PromptController promptController;
    public FallbackController fallbackController;
    public FallbackView fallbackView;
    public Executor executor;
    /**
     * 0 is idle, 1 is started and 2 is suspended, as set by markStarted(), suspend() and
     * resumeState() and read by reset().
     */
    public int state = 0;  // default to 0
    public boolean confirmRequired;

    public static BiometricSession getInstance() {
        if (instance == null) {
            instance = new BiometricSession();
        }
        return instance;
    }

    public static BiometricSession peekInstance() {
        return instance;
    }

    public BiometricPrompt.AuthenticationCallback getCallback() {
        return callback;
    }

    public int getAllowedAuthenticators() {
        return allowedAuthenticators;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void markStarted() {
        // Only moves idle to started; a suspended session stays suspended.
        if (state == 0) {
            state = 1;
        }
    }

    /**
     * check if confirmation is required
     */
    public boolean isConfirmRequired() {
        return confirmRequired;
    }

    public void reset() {
        if (state == 2) {
            return;
        }

        if (state == 1) {
            resumeState();
            return;
        }

        // release all data and drop the shared instance
        allowedAuthenticators = 0;
        promptController = null;
        fallbackController = null;
        fallbackView = null;
        executor = null;
        callback = null;
        errorCode = 0;
        confirmRequired = false;
        instance = null;
    }

    public void setPromptController(PromptController controller) {
        promptController = controller;
    }

    @SuppressLint("LambdaLast")
    public void authenticate(Executor executor, DialogInterface.OnClickListener listener,
                             BiometricPrompt.AuthenticationCallback callback) {
        this.executor = executor;
        this.callback = callback;

        // The prompt path needs a controller and API level 28 (P) or higher; otherwise both
        // fallback objects must be set, and if neither holds, only the executor and callback are
        // stored.
        if (promptController != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            promptController.setCallbacks(executor, listener, callback);
        } else if (fallbackController != null && fallbackView != null) {

            fallbackController.setClickListener(listener);
            fallbackView.setCallback(executor, callback);

            // The controller's handle is passed to the view only after the view's executor and
            // callback are set.
            fallbackView.setHandle(fallbackController.getHandle());
        }
    }

    public void setAllowedAuthenticators(int allowedAuthenticators) {
        this.allowedAuthenticators = allowedAuthenticators;
    }

    public void setConfirmRequired(boolean confirmRequired) {
        this.confirmRequired = confirmRequired;
    }

    public void setErrorCode(int error) {
        errorCode = error;
    }

    public void setFallbacks(FallbackController controller, FallbackView view) {
        fallbackController = controller;
        fallbackView = view;
    }

    /**
     * Sets the state to 2, which makes {@link #reset()} do nothing.
     */
    public void suspend() {
        state = 2;
    }

    public void resumeState() {
        state = 0;
    }
}
