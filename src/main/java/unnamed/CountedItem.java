package unnamed;

public final class CountedItem extends Pair2 {
    public int count;
    public final Owner owner;

    public CountedItem(int first, int second, Owner owner) {
        super(first, second);
        this.owner = owner;
    }

    public int getCount() {
        return this.count;
    }

    public Owner getOwner() {
        return this.owner;
    }

    public void increment() {
        ++this.count;
    }
}
