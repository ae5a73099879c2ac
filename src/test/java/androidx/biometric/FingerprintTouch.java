package androidx.biometric;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

/** For tests: the user's finger on the reader while the app's biometric prompt shows in this activity. */
public final class FingerprintTouch {

    private FingerprintTouch() {
    }

    public static void match(FragmentActivity activity) {
        BiometricViewModel prompt = new ViewModelProvider(activity).get(BiometricViewModel.class);
        prompt.getClientCallback().onAuthenticationSucceeded(
                new BiometricPrompt.AuthenticationResult(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }
}
