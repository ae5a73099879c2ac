/*
 * Abstract base for items carrying an integer position fixed at construction.
 */
package unnamed;

public abstract class PositionedItem {
    public final int position;

    public PositionedItem(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }
}
