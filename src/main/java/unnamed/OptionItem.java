package unnamed;

/**
 * An entry of an IndexedSource, found by its index.
 */
public interface OptionItem {
}
