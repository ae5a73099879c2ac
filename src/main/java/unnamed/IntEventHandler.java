/*
 * Abstract callbacks that take a position and the list size, for insertions and removals.
 */
package unnamed;

public abstract class IntEventHandler {

    public IntEventHandler() {
    }

    public abstract void onInsert(int index, int listSize);

    public abstract void onRemove(int index, int listSize);

}
