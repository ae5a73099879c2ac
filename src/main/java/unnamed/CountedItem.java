/*
 * A Pair2 of two ints tied to a fixed FinderPattern owner, with a counter that starts at 0 and
 * rises by one on each increment() call.
 */
package unnamed;

import com.google.zxing.oned.rss.FinderPattern;

public final class CountedItem extends Pair2 {
    public int count;
    public final FinderPattern owner;

    public CountedItem(int first, int second, FinderPattern owner) {
        super(first, second);
        this.owner = owner;
    }

    public int getCount() {
        return this.count;
    }

    public FinderPattern getOwner() {
        return this.owner;
    }

    public void increment() {
        ++this.count;
    }
}
