/*
 * Completes a TaskCompletionSource from a persisted installation state. onSuccess finishes the
 * task only for a registered state that sourceCalculator.shouldRetry rejects, copying the token,
 * creation time and expiration time into an InstallationTokenResult. onFailure fails the task only
 * for register-error, pending or unregistered states. Each callback returns true only when it has
 * settled the task.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.installations.InstallationTokenResult;

public class TokenResultListener implements TaskCallback {
  public final TokenCalculator sourceCalculator;
  public final TaskCompletionSource<InstallationTokenResult> taskSource;

  public TokenResultListener(TokenCalculator sourceCalculator,
      TaskCompletionSource<InstallationTokenResult> taskSource) {
    this.sourceCalculator = sourceCalculator;
    this.taskSource = taskSource;
  }

  @Override
  public boolean onFailure(PersistedInstallationEntry state, Exception exception) {
    if (state.isRegisterError() || state.isRegistrationPending() || state.isUnregistered()) {
      taskSource.trySetException(exception);
      return true;
    }
    return false;
  }

  @Override
  public boolean onSuccess(PersistedInstallationEntry state) {
    if (!state.isRegistered() || sourceCalculator.shouldRetry(state)) {
      return false;
    }
    taskSource.setResult(
        InstallationTokenResult.builder()
            .setToken(state.getAuthToken())
            .setTokenCreationTimestamp(state.getTokenCreationTime())
            .setTokenExpirationTimestamp(state.getExpirationTime())
            .build());
    return true;
  }
}
