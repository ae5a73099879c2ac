package unnamed;

/** Tells whether an installation's auth token has to be fetched again before it is handed out. */
public class TokenCalculator {

  /** True while the entry holds no auth token or its expiration time (in ms) has passed. */
  public boolean shouldRetry(PersistedInstallationEntry entry) {
    String token = entry.getAuthToken();
    return token == null || token.isEmpty() || entry.getExpirationTime() <= System.currentTimeMillis();
  }
}
