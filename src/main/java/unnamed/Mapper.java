package unnamed;

/**
 * Interface to map any input to output.
 */
public interface Mapper<T, U> {
  U apply(T input);
}
