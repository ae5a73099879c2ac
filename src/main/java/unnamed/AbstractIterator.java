/*
 * Lazily yields elements from a subclass's computeNext, computing each value only when hasNext or
 * next asks and holding it until next hands it out. The state field records whether a value is
 * waiting, none has been computed yet, endOfData was signalled, or computeNext threw; in that last
 * case the check in hasNext throws from then on.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractIterator<T> implements Iterator<T> {
    public State state = State.NOT_READY;
    public T nextValue;

    public abstract T computeNext();

    public final T endOfData() {
        state = State.DONE;
        return null;
    }

    @Override
    public final boolean hasNext() {
        Preconditions.checkState(state != State.FAILED);
        switch (state) {
            case DONE:
                return false;
            case READY:
                return true;
            default:
                return tryToComputeNext();
        }
    }

    public final boolean tryToComputeNext() {
        // Set FAILED before calling, so an exception from computeNext leaves the iterator marked
        // failed rather than NOT_READY.
        state = State.FAILED;
        nextValue = computeNext();
        if (state != State.DONE) {
            state = State.READY;
            return true;
        }
        return false;
    }

    @Override
    public final T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Reset so the following hasNext computes a fresh value, and clear nextValue so the
        // iterator does not keep a reference to the returned element.
        state = State.NOT_READY;
        T result = nextValue;
        nextValue = null;
        return result;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    public enum State {
        READY,
        NOT_READY,
        DONE,
        FAILED
    }
}
