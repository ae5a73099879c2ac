/*
 * Immutable pair of ints that compares by value, so equal pairs can serve as the same hash key.
 */
package unnamed;

public class Pair2 {

    public final int first;
    public final int second;

    public Pair2(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public final int getSecond() {
        return this.second;
    }

    public final int getFirst() {
        return this.first;
    }

    public final int hashCode() {
        // XOR ignores order, so (1,2) and (2,1) both hash to 3 yet are unequal under equals.
        return this.first ^ this.second;
    }

    public final boolean equals(Object other) {
        if (other instanceof Pair2) {
            Pair2 pair = (Pair2) other;
            return this.first == pair.first && this.second == pair.second;
        } else {
            return false;
        }
    }

    public final String toString() {
        return this.first + "(" + this.second + ')';
    }
}
