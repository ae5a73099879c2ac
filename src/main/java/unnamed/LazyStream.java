/*
 * A pull-based stream over a single iterator. filter, map and sorted wrap the source iterator in a
 * new one that reads from it only when asked. collect, toList, count, forEach, findFirst and
 * matches drain it. Derived streams share the one source iterator, so a stream can be consumed
 * only once. Reading it again after a terminal call or after deriving from it sees only leftover
 * elements, or none.
 */
package unnamed;

import com.annimon.stream.Collector;
import com.annimon.stream.IntStream;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Predicate;
import com.annimon.stream.function.ToIntFunction;
import com.annimon.stream.iterator.LazyIterator;
import com.annimon.stream.iterator.LsaExtIterator;
import com.annimon.stream.iterator.LsaIterator;
import com.annimon.stream.iterator.PrimitiveIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

@SuppressWarnings({"unchecked"})
public class LazyStream<T> {

    // The source every derived stream pulls from; advancing it through any wrapper also advances
    // it here.
    public final Iterator<? extends T> iterator;

    public LazyStream(Iterator<? extends T> iterator) {
        this.iterator = iterator;
    }

    public static <T> Iterator<? extends T> getIterator(LazyStream<T> stream) {
        return stream.iterator;
    }

    public static <T> List<T> copyToList(LazyStream<T> stream) {
        return stream.toList();
    }

    // Goes through the Iterable constructor at the end of the class, which wraps the items in a
    // LazyIterator.
    public static <T> LazyStream<T> of(Iterable<? extends T> items) {
        Objects.requireNonNull(items);
        return new LazyStream<>(items);
    }

    public static <T> LazyStream<T> ofIterator(Iterator<? extends T> iterator) {
        Objects.requireNonNull(iterator);
        return new LazyStream<>(iterator);
    }

    public static <K, V> LazyStream<Map.Entry<K, V>> ofEntries(Map<K, V> map) {
        Objects.requireNonNull(map);
        return new LazyStream<>(map.entrySet());
    }

    public static <T> LazyStream<T> ofArray(final T... values) {
        Objects.requireNonNull(values);
        // index walks from 0 to length-1; ofArray("a", "b") yields "a", then "b", and then hasNext
        // is false.
        return new LazyStream<>(new LsaIterator<T>() {
            private int index = 0;

            @Override
            public T nextIteration() {
                return values[index++];
            }

            @Override
            public boolean hasNext() {
                return index < values.length;
            }
        });
    }

    public boolean anyMatch(Predicate<? super T> p) {
        return matches(p, MATCH_ANY);
    }

    public <R, A> R collect(Collector<? super T, A, R> collector) {
        A container = collector.supplier().get();
        while (iterator.hasNext()) {
            T item = iterator.next();
            collector.accumulator().accept(container, item);
        }

        // With no finisher, the container itself is returned through an unchecked cast, so A must
        // already be R.
        if (collector.finisher() != null) {
            return collector.finisher().apply(container);
        } else {
            return (R) container;
        }
    }

    public final List<T> toList() {
        List<T> list = new ArrayList<>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    public long count() {
        long i = 0L;
        while (iterator.hasNext()) {
            iterator.next();
            i++;
        }
        return i;
    }

    public LazyStream<T> filter(final Predicate<? super T> predicate) {
        return new LazyStream<>(
                new Iterator<T>() {
                    // Lookahead state: fetched means advance has already run for the pending
                    // element, and found says whether that run produced a match held in current.
                    private T current;
                    private boolean found;
                    private boolean fetched;

                    // Consumes source elements until one passes the predicate, so rejected
                    // elements are gone from the shared source.
                    private void advance() {
                        while (iterator.hasNext()) {
                            current = iterator.next();
                            if (predicate.test(current)) {
                                found = true;
                                return;
                            }
                        }
                        found = false;
                    }

                    @Override
                    public boolean hasNext() {
                        // Because fetched is checked, repeated hasNext calls do not skip elements.
                        // For source [1, 2, 3] with an odd test, the first call reads 1; after
                        // next, another call reads 2, rejects it and stops at 3.
                        if (!fetched) {
                            advance();
                            fetched = true;
                        }
                        return found;
                    }

                    @Override
                    public T next() {
                        if (!fetched) {
                            found = hasNext();
                        }
                        if (!found) {
                            throw new NoSuchElementException();
                        }
                        // Clearing fetched makes the next hasNext pull a fresh element instead of
                        // returning current again.
                        fetched = false;
                        return current;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException("remove not supported");
                    }
                }
        );
    }

    // Consumes at most one element of the source.
    public Optional<T> findFirst() {
        if (iterator.hasNext()) {
            T t = iterator.next();
            return Optional.of(t);
        } else {
            return Optional.empty();
        }
    }

    public void forEach(Consumer<? super T> consumer) {
        while (iterator.hasNext()) {
            T item = iterator.next();
            consumer.accept(item);
        }
    }

    // One output per source element, computed only when next is called; hasNext delegates directly
    // to the source.
    public <R> LazyStream<R> map(final Mapper<? super T, ? extends R> mapper) {
        return new LazyStream<>(
                new LsaIterator<R>() {
                    @Override
                    public R nextIteration() {
                        T entry = LazyStream.this.iterator.next();
                        return mapper.apply(entry);
                    }

                    @Override
                    public boolean hasNext() {
                        return LazyStream.this.iterator.hasNext();
                    }
                }
        );
    }

    // Same one-to-one laziness as map, producing primitive ints for an IntStream.
    public IntStream mapToInt(final ToIntFunction<? super T> mapper) {
        return IntStream.of(
                new PrimitiveIterator.OfInt() {
                    @Override
                    public int nextInt() {
                        T entry = LazyStream.this.iterator.next();
                        return mapper.applyAsInt(entry);
                    }

                    @Override
                    public boolean hasNext() {
                        return LazyStream.this.iterator.hasNext();
                    }
                }
        );
    }

    private static final int MATCH_ANY = 0;
    private static final int MATCH_ALL = 1;

    // With MATCH_ANY, test ^ false is test, so the first passing element returns true and
    // exhaustion returns false. With MATCH_ALL, test ^ true is !test, so the first failing element
    // returns false and exhaustion returns true. An empty source gives false for any and true for
    // all. Any other matchKind returns false at the first passing element and true otherwise.
    public final boolean matches(Predicate<? super T> predicate, int matchKind) {
        boolean kindAny = (matchKind == MATCH_ANY);
        boolean kindAll = (matchKind == MATCH_ALL);

        while (iterator.hasNext()) {
            T t = iterator.next();

            boolean test = predicate.test(t);

            // stop at the first element that decides the result
            if (test ^ kindAll) {
                return kindAny && test;
            }
        }
        return !kindAny;
    }

    public LazyStream<T> sorted(final Comparator<? super T> comparator) {
        return new LazyStream<>(new LsaExtIterator<T>() {

            private Iterator<T> sortedIterator;

            @Override
            public void nextIteration() {
                // Sorting waits until the first element is requested, then drains the whole source
                // into a list once. Collections.sort is stable, so equal elements keep their
                // source order.
                if (!isInit) {
                    List<T> ts = LazyStream.this.toList();
                    Collections.sort(ts, comparator);
                    this.sortedIterator = ts.iterator();
                }

                // Afterwards each call just steps the sorted list, and hasNext turns false when it
                // runs out.
                hasNext = this.sortedIterator.hasNext();
                if (hasNext) {
                    next = sortedIterator.next();
                }
            }

        });
    }

    public LazyStream(Iterable<? extends T> items) {
        this(new LazyIterator<T>(items));
    }
}
