package unnamed;

import android.os.Handler;

import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

/** The fingerprint reader of a {@link BiometricSession} below API 28; reports through the dialog's handler. */
public interface FallbackView {

    void setCallback(Executor executor, BiometricPrompt.AuthenticationCallback callback);

    void setHandle(Handler handler);
}
