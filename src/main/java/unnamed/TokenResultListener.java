package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

public class TokenResultListener implements StateListener {
  public final TokenCalculator sourceCalculator;
  public final TaskCompletionSource<TokenResult> taskSource;

  public TokenResultListener(TokenCalculator sourceCalculator,
      TaskCompletionSource<TokenResult> taskSource) {
    this.sourceCalculator = sourceCalculator;
    this.taskSource = taskSource;
  }

  @Override
  public boolean onFailure(InstallationState state, Exception exception) {
    // Only a register error, a pending registration or an unregistered state fails the task.
    // Returning true means this listener has settled it.
    if (state.isRegisterError() || state.isRegistrationPending() || state.isUnregistered()) {
      // trySetException leaves an already completed task untouched instead of throwing.
      taskSource.trySetException(exception);
      return true;
    }
    return false;
  }

  @Override
  public boolean onSuccess(InstallationState state) {
    // Returns false to keep waiting while not registered or while the calculator asks for a retry.
    if (!state.isRegistered() || sourceCalculator.shouldRetry(state)) {
      return false;
    }
    // setResult throws if the task already completed, unlike the try variant used on failure.
    taskSource.setResult(
        TokenResult.builder()
            .setToken(state.getAuthToken())
            .setTokenCreationTime(state.getTokenCreationTime())
            .setExpirationTime(state.getExpirationTime())
            .build());
    return true;
  }
}
