/*
 * Runs a single biometric or device-credential unlock and reports the outcome through an
 * UnlockListener. authenticate2 uses the App's unlock-pending flag so only one prompt runs at a
 * time, and it covers the screen with blocking views first. It then picks one of three prompt
 * paths: the androidx prompt when the top activity is a FragmentActivity, the platform prompt on
 * API 28 and later, or a fingerprint dialog backed by a keystore cipher from createKey and
 * createCipher. Each path's success, failure and error callbacks clear the pending flag, so a new
 * unlock can start after them.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.DeviceCredentialHandlerActivity;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class BiometricUnlocker {

    /**
     * The alias that createKey generates the key under and that createCipher looks the key up by,
     * so both must use the same value.
     */
    public static final String KEY_ALIAS = StringDecoder.decode(new byte[]{});

    /**
     * The pending flag is set before any checks and is cleared on every early return and in each
     * terminal callback. If some path left it set, every later call would return at once.
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    public static void authenticate2(final Context context, final UnlockListener listener) {
        // A second call while a prompt is still open does nothing, and its listener is never
        // called.
        if (App.getInstance().isUnlockPending()) {
            return;
        }

        App.getInstance().setUnlockPending(true);

        // If the activity stack check finds a DeviceCredentialHandlerActivity, a credential screen
        // is taken to be running already, so the flag is released and nothing is shown.
        if (LazyStream.of(App.getInstance().activityStack.getActivities())
            .matches(a -> a instanceof DeviceCredentialHandlerActivity, 1)) {
            App.getInstance().setUnlockPending(false);
            return;
        }

        // The blocking views go up before availability is known. The two unavailable branches
        // below call showBlockingFailMessages, and only success paths call removeBlockingViews.
        App.getInstance().activityStack.showBiometricBlock(context);

        // These are androidx BiometricManager codes: 1 (hardware unavailable) is reported as
        // reason 3 and 11 (nothing enrolled) as reason 2. Any other status goes on to a prompt.
        int status = BiometricManager.from(context).canAuthenticate();
        switch (status) {
            case 1:
                App.getInstance().setUnlockPending(false);
                App.getInstance().activityStack.showBlockingFailMessages();
                listener.onUnavailable(3);
                return;
            case 11:
                App.getInstance().setUnlockPending(false);
                App.getInstance().activityStack.showBlockingFailMessages();
                listener.onUnavailable(2);
                return;
        }

        // The path depends on the kind of top activity, not on the passed context, because the
        // androidx prompt needs a FragmentActivity to host it.
        Activity activity = App.getInstance().activityStack.getTopActivity();

        if (activity instanceof FragmentActivity) {
            // Each callback here clears the pending flag before notifying the listener, so the
            // listener may start a new unlock from inside the callback.
            final BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);

                    App.getInstance().setUnlockPending(false);

                    // timeout and cancellation are reported as a negative answer
                    switch (errMsgId) {
                        case 3:
                        case 5:
                            App.getInstance().activityStack.showBlockingFailMessages();
                            listener.onNegative();
                            break;
                        default:
                            App.getInstance().activityStack.showBlockingFailMessages();
                            listener.onError(errMsgId, errString);
                            break;
                    }
                }

                // The prompt calls this for a single rejected attempt. Here it clears the flag and
                // reports onFailed in the same way as a final error.
                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();

                    App.getInstance().setUnlockPending(false);

                    App.getInstance().activityStack.showBlockingFailMessages();
                    listener.onFailed();
                }

                @Override
                public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);

                    App.getInstance().setUnlockPending(false);

                    App.getInstance().activityStack.removeBlockingViews();
                    listener.onSuccess();
                }
            };

            // The callbacks run on the main executor, so their UI calls on the activity stack
            // happen on the main thread.
            androidx.biometric.BiometricPrompt biometricPrompt =
                    new androidx.biometric.BiometricPrompt((FragmentActivity) activity, ContextCompat.getMainExecutor(context), callback);

            // Allowing device credentials lets the user fall back to PIN, pattern or password.
            // Confirmation is turned off, so a passive biometric match succeeds without an extra
            // tap.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(App.getInstance().getResourceString(R.string.biometric_unlock_prompt_title))
                    .setConfirmationRequired(false)
                    .setDeviceCredentialAllowed(true)
                    .build();

            biometricPrompt.authenticate(promptInfo);
        } else if (supportsBiometricPrompt()) {
            // This is the platform prompt for API 28 and later when the top activity cannot host
            // the androidx prompt. Its cancel button clears the flag and calls onNegative without
            // showing the fail messages.
            final android.hardware.biometrics.BiometricPrompt.Builder builder =
                    new android.hardware.biometrics.BiometricPrompt.Builder(context)
                     .setTitle(App.getInstance().getResourceString(R.string.biometric_unlock_prompt_title))
                     .setNegativeButton(App.getInstance().getResourceString(R.string.cancel), context.getMainExecutor(),
                                        new DialogInterface.OnClickListener() {

                                 @Override
                                 public void onClick(final DialogInterface dialog, final int which) {
                                     App.getInstance().setUnlockPending(false);
                                     listener.onNegative();
                                 }
                             });

            android.hardware.biometrics.BiometricPrompt biometricPrompt =
                    builder.build();

            // The signal is kept only in this local variable, so nothing else holds a way to
            // cancel this prompt.
            android.os.CancellationSignal cancellationSignal = new CancellationSignal();

            // AuthCallback reports straight to the listener and does not touch the blocking views
            // except on success.
            android.hardware.biometrics.BiometricPrompt.AuthenticationCallback authenticationCallback =
                    new AuthCallback(listener);

            biometricPrompt.authenticate(cancellationSignal, ContextCompat.getMainExecutor(context), authenticationCallback);
        } else {
            // This is the fallback below API 28. Fingerprint authentication needs a CryptoObject,
            // so a fresh key and cipher are prepared on the calling thread before the dialog is
            // scheduled.
            final FingerprintManagerCompat.CryptoObject cryptoObject;

            // createKey must run before createCipher, because createCipher initialises the cipher
            // with the key stored under KEY_ALIAS.
            createKey();
            cryptoObject = new FingerprintManagerCompat.CryptoObject(createCipher());

            // The dialog and fingerprint scan start 500 ms later on the main looper. The top
            // activity is read again at that point, so it may differ from the one checked above.
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {

                     public void run() {
                         final Activity activity = App.getInstance().activityStack.getTopActivity();

                         final BiometricDialog dialog = new BiometricDialog(activity, listener);
                         dialog.setTitle(App.getInstance().getResourceString(R.string.biometric_unlock_prompt_title));
                         dialog.setNegativeText(App.getInstance().getResourceString(R.string.cancel));
                         dialog.show();

                         // Flags are 0, a new unretained cancellation signal is passed, and the
                         // handler is null.
                         FingerprintManagerCompat.from(activity).authenticate(cryptoObject, 0, new androidx.core.os.CancellationSignal(),
                              new FingerprintManagerCompat.AuthenticationCallback() {

                                  @Override
                                  public void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
                                      super.onAuthenticationSucceeded(result);

                                      // Success clears the flag, removes the blocking views and
                                      // dismisses the dialog before the dialog notifies its
                                      // listener.
                                      App.getInstance().setUnlockPending(false);

                                      App.getInstance().activityStack.removeBlockingViews();
                                      dialog.dismiss();
                                      dialog.notifySuccess();
                                  }

                                  @Override
                                  public void onAuthenticationHelp(final int code, final CharSequence help) {
                                      // Help messages do not end the attempt, so the pending flag
                                      // stays set and the dialog only shows the hint text.
                                      super.onAuthenticationHelp(code, help);

                                      dialog.setMessage(String.valueOf(help));
                                      dialog.notifyHelp(code, help);
                                  }

                                  @Override
                                  public void onAuthenticationError(final int code, final CharSequence error) {
                                      super.onAuthenticationError(code, error);

                                      // Errors and failures leave the dialog open with the message
                                      // shown and let the dialog report the outcome.
                                      App.getInstance().setUnlockPending(false);

                                      dialog.setMessage(String.valueOf(error));
                                      dialog.notifyError(code, error);
                                  }

                                  @Override
                                  public void onAuthenticationFailed() {
                                      super.onAuthenticationFailed();

                                      App.getInstance().setUnlockPending(false);

                                      dialog.setMessage(String.valueOf(
                                                                      App.getInstance().getResourceString(R.string.biometric_unlock_fail_message)));
                                      dialog.notifyFailed();
                                  }
                              }, null);
                     }
                 }, 500L);
        }
    }

    /**
     * Generates an AES key for CBC with PKCS7 padding under KEY_ALIAS, usable only after user
     * authentication. Any checked exception is printed and swallowed, so the caller still goes on
     * to createCipher.
     */
    public static void createKey() {
        try {
            // A keystore has to be loaded before use, and null means no load parameters.
            KeyStore keystore = KeyStore.getInstance(StringDecoder.decode(new byte[]{}));
            keystore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                                                                 StringDecoder.decode(new byte[]{}));
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(KEY_ALIAS,
                                                         KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                     .setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                     .build();

            keyGenerator.init(keySpec);
            keyGenerator.generateKey();
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchProviderException ex) {
            ex.printStackTrace();
        } catch (InvalidAlgorithmParameterException ex) {
            ex.printStackTrace();
        } catch (CertificateException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds an encrypt-mode AES/CBC cipher bound to the KEY_ALIAS key for the fingerprint
     * CryptoObject. The listed checked exceptions are rethrown wrapped in RuntimeException, and
     * any other exception makes it return null.
     */
    public static Cipher createCipher() {
        Cipher cipher;

        try {
            // The transformation is the AES, CBC and PKCS7 padding constants joined by two decoded
            // separators.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + StringDecoder.decode(new byte[]{}) + KeyProperties.BLOCK_MODE_CBC +
                                        StringDecoder.decode(new byte[]{}) + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
            throw new RuntimeException(StringDecoder.decode(new byte[]{}), ex);
        }

        KeyStore keystore;

        try {
            keystore = KeyStore.getInstance(StringDecoder.decode(new byte[]{}));
            keystore.load(null);
            // The key is read with a null password. If no key exists under the alias, the result
            // is null and the init call below fails.
            SecretKey key = (SecretKey) keystore.getKey(KEY_ALIAS, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException ex) {
            throw new RuntimeException(StringDecoder.decode(new byte[]{}), ex);
        } catch (Exception ex) {
            // Only exceptions not caught above end up here, and the caller then receives a null
            // cipher.
            return null;
        }

        return cipher;
    }

    /**
     * Decides between the platform prompt and the fingerprint fallback in authenticate2.
     */
    public static boolean supportsBiometricPrompt() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Gives false below API 23, or when BiometricManager reports 1, 11 or 12 (hardware
     * unavailable, nothing enrolled, no hardware). Every other status gives true.
     */
    public static boolean canAuthenticate() {
        if (!isApi23OrLater()) {
            return false;
        }

        int status = BiometricManager.from(App.getInstance()).canAuthenticate();
        switch (status) {
            case 1:
            case 11:
            case 12:
                return false;
            default:
                return true;
        }
    }

    /**
     * API 23 is the level where the fingerprint framework used by the fallback path became
     * available.
     */
    public static boolean isApi23OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Forwards platform prompt callbacks to an UnlockListener. Error, failure and success clear
     * the pending flag, and only success removes the blocking views.
     */
    public static class AuthCallback extends android.hardware.biometrics.BiometricPrompt.AuthenticationCallback {

        public UnlockListener listener;

        public AuthCallback(final UnlockListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);

            App.getInstance().setUnlockPending(false);
            listener.onError(errMsgId, errString);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();

            App.getInstance().setUnlockPending(false);
            listener.onFailed();
        }

        /**
         * Help is informational, so the pending flag stays set and the prompt continues.
         */
        @Override
        public void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);

            listener.onHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(final android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);

            App.getInstance().setUnlockPending(false);
            App.getInstance().activityStack.removeBlockingViews();
            listener.onSuccess();
        }
    }

    /**
     * Receives the result of authenticate2. Each call path ends in at most one of these callbacks
     * per attempt, except onHelp, which may repeat.
     */
    public interface UnlockListener {

        void onSuccess();

        void onFailed();

        void onNegative();

        /**
         * authenticate2 passes 3 when the hardware is unavailable and 2 when nothing is enrolled.
         */
        void onUnavailable(int reason);

        void onError(int errMsgId, CharSequence error);

        void onHelp(int helpMsgId, CharSequence help);
    }

}
