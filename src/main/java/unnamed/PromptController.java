package unnamed;

import android.content.DialogInterface;

import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

/** The system biometric prompt of a {@link BiometricSession} (API 28+). */
public interface PromptController {

    void setCallbacks(Executor executor, DialogInterface.OnClickListener listener,
                      BiometricPrompt.AuthenticationCallback callback);
}
