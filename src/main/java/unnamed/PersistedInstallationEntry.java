/*
 * Holds one Firebase installation's persisted state as an immutable AutoValue object: its id,
 * registration status, auth and refresh tokens, token times and error message. The status queries
 * only compare getRegistrationStatus with enum values. Each with or clear method copies the entry
 * through toBuilder, changes a few fields and returns a new entry, leaving the original as it was.
 * New entries start from defaultBuilder, which sets the required non-null fields.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import com.google.firebase.installations.local.PersistedInstallation.RegistrationStatus;

@AutoValue
public abstract class PersistedInstallationEntry {

  @Nullable
  public abstract String getFid();

  public abstract RegistrationStatus getRegistrationStatus();

  @Nullable
  public abstract String getAuthToken();

  @Nullable
  public abstract String getRefreshToken();

  public abstract long getTokenCreationTime();

  public abstract long getExpirationTime();

  /** Error message set when the {@link #getRegistrationStatus} is {@link RegistrationStatus#REGISTER_ERROR}. */
  @Nullable
  public abstract String getErrorMessage();

  // Some helper methods to query the data and return a new object with the status change.

  /** @return true if registration failed */
  public boolean isRegisterError() {
    return getRegistrationStatus() == RegistrationStatus.REGISTER_ERROR;
  }

  /** @return true if registration has not been completed yet. */
  public boolean isRegistrationPending() {
    // ATTEMPT_MIGRATION counts as pending, so for that status both this method and
    // isMigrationAttempted return true.
    return getRegistrationStatus() == RegistrationStatus.NOT_GENERATED
        || getRegistrationStatus() == RegistrationStatus.ATTEMPT_MIGRATION;
  }

  /** @return true if registration has been completed. */
  public boolean isRegistered() {
    return getRegistrationStatus() == RegistrationStatus.REGISTERED;
  }

  /** @return true if the installation has been unregistered. */
  public boolean isUnregistered() {
    return getRegistrationStatus() == RegistrationStatus.UNREGISTERED;
  }

  /** @return {@code true} if the status is {@link RegistrationStatus#ATTEMPT_MIGRATION}. */
  public boolean isMigrationAttempted() {
    return getRegistrationStatus() == RegistrationStatus.ATTEMPT_MIGRATION;
  }

  public PersistedInstallationEntry withAuthTokenDetails(String authToken,
      long tokenTimestampMs,
      long tokenExpiryMs) {
    Builder builder = toBuilder();
    builder.setAuthToken(authToken);
    builder.setTokenCreationTime(tokenTimestampMs);
    builder.setExpirationTime(tokenExpiryMs);
    return builder.build();
  }

  /**
   * Only the auth token is cleared. The creation and expiration times stay on the returned copy.
   */
  public PersistedInstallationEntry clearAuthToken(){
    Builder builder = toBuilder();
    builder.setAuthToken(null);
    return builder.build();
  }

  /**
   * Fid and tokens are kept, so an errored entry still carries whatever it had before.
   */
  public PersistedInstallationEntry withRegistrationError(String errorMesage){
    Builder builder = toBuilder();
    builder.setErrorMessage(errorMesage);
    builder.setRegistrationStatus(RegistrationStatus.REGISTER_ERROR);
    return builder.build();
  }

  /**
   * Only the status changes. An error message left from an earlier registration error stays on the
   * copy.
   */
  public PersistedInstallationEntry withNotGenerated(){
    Builder builder = toBuilder();
    builder.setRegistrationStatus(RegistrationStatus.NOT_GENERATED);
    return builder.build();
  }

  /**
   * Sets every field except the error message, so a message from an earlier error survives on a
   * registered entry.
   */
  public PersistedInstallationEntry withRegisteredInstallation(
      String fid,
      String refreshToken,
      long tokenExpiration,
      String authToken,
      long tokenCreationTime){
    Builder builder = toBuilder();
    builder.setFid(fid);
    builder.setRegistrationStatus(RegistrationStatus.REGISTERED);
    builder.setAuthToken(authToken);
    builder.setRefreshToken(refreshToken);
    builder.setTokenCreationTime(tokenCreationTime);
    builder.setExpirationTime(tokenExpiration);
    return builder.build();
  }

  /**
   * Tokens and their times are not cleared here. Only the fid and status change.
   */
  public PersistedInstallationEntry withUnregistered(String fid) {
    Builder builder = toBuilder();
    builder.setFid(fid);
    builder.setRegistrationStatus(RegistrationStatus.UNREGISTERED);
    return builder.build();
  }

  public abstract Builder toBuilder();

  public static Builder defaultBuilder(){
    // AutoValue's build() throws if a non-nullable property is unset. So this method sets the two
    // times (both 0) and the status (ATTEMPT_MIGRATION). Fid, tokens and error message are
    // nullable and start as null.
    Builder builder = new AutoValue_PersistedInstallationEntry.Builder();
    builder.setExpirationTime(0);
    builder.setRegistrationStatus(RegistrationStatus.ATTEMPT_MIGRATION);
    builder.setTokenCreationTime(0);
    return builder;
  }

  /**
   * Each setter returns the builder, but the methods above call them one statement at a time on a
   * single builder, so either style gives the same result.
   */
  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setAuthToken(String authToken);
    public abstract Builder setTokenCreationTime(long tokenCreationTime);
    public abstract Builder setFid(String fid);
    public abstract Builder setErrorMessage(String errorMessage);
    public abstract Builder setRefreshToken(String refreshToken);
    public abstract Builder setRegistrationStatus(RegistrationStatus registrationStatus);
    public abstract Builder setExpirationTime(long expirationTime);
    public abstract PersistedInstallationEntry build();
  }

  static {
    defaultBuilder().build();
  }


}
