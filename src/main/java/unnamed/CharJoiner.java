/*
 * Wraps a Guava Joiner built on one separator character, so join returns the string form of each
 * part separated by that character.
 */
package unnamed;

import com.google.common.base.Joiner;

public final class CharJoiner {
  public static CharJoiner on(char separator) {
    return new CharJoiner(Joiner.on(separator));
  }

  public final Joiner joiner;

  public CharJoiner(Joiner joiner) {
    this.joiner = joiner;
  }

  public final String join(Iterable<?> parts) {
    return joiner.join(parts);
  }
}
