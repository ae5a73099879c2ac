/*
 * Completes a Tasks completion source with the installation's FID once a persisted entry is
 * unregistered, registered or in register error; failures are ignored.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

public class TokenResultCallback implements TaskCallback {
    public final TaskCompletionSource<String> tokenSource;

    public TokenResultCallback(TaskCompletionSource<String> tokenSource) {
        this.tokenSource = tokenSource;
    }

    @Override
    public boolean onSuccess(PersistedInstallationEntry installationEntry) {
        if (installationEntry.isUnregistered()
                || installationEntry.isRegistered()
                || installationEntry.isRegisterError()) {
            // trySetResult leaves an earlier result in place instead of throwing.
            tokenSource.trySetResult(installationEntry.getFid());
            return true;
        }
        return false;
    }

    @Override
    public boolean onFailure(PersistedInstallationEntry installationEntry, Exception exception) {
        return false;
    }
}
