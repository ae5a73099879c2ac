package unnamed;

/** An item whose life {@link ItemCallback} reports. */
public interface Item {
}
