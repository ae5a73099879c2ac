package unnamed;

/** A topic operation as the topic queue holds it: its serialized form. */
public final class TopicOperation {

  public final String serialized;

  public TopicOperation(String serialized) {
    this.serialized = serialized;
  }

  /** The operation of a queue entry, or null when there is no entry. */
  public static TopicOperation fromString(String serialized) {
    return serialized == null ? null : new TopicOperation(serialized);
  }

  public String serialize() {
    return serialized;
  }
}
