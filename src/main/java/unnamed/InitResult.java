/*
 * An immutable AutoValue type that reports how an initialization step ended: a Status, a message
 * and a timeout in milliseconds. The type is created through the generated Builder, and builder()
 * sets the timeout to zero before returning the builder.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class InitResult {

  public enum Status {
    OK,
    BAD_CONFIG,
    AUTH_ERROR,
  }

  public static Builder builder() {
    TokenResult.Builder builder = new TokenResult.Builder();
    builder.setTimeoutMillis(0L);
    return builder;
  }

  public abstract Status status();

  public abstract String message();

  public abstract long timeoutMillis();

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setStatus(Status status);

    public abstract Builder setMessage(String message);

    public abstract Builder setTimeoutMillis(long timeoutMillis);

    public abstract InitResult build();
  }
}
