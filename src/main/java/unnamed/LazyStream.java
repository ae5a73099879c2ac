package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

@SuppressWarnings({"unchecked"})
public class LazyStream<T> {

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

    public static <T> LazyStream<T> of(Iterable<? extends T> items) {
        Checks.requireNonNull(items);
        return new LazyStream<>(items);
    }

    public static <T> LazyStream<T> ofIterator(Iterator<? extends T> iterator) {
        Checks.requireNonNull(iterator);
        return new LazyStream<>(iterator);
    }

    public static <K, V> LazyStream<Map.Entry<K, V>> ofEntries(Map<K, V> map) {
        Checks.requireNonNull(map);
        return new LazyStream<>(map.entrySet());
    }

    public static <T> LazyStream<T> ofArray(final T... values) {
        Checks.requireNonNull(values);
        return new LazyStream<>(new BaseIterator<T>() {
            private int index = 0;

            @Override
            public T computeNext() {
                return values[index++];
            }

            @Override
            public boolean hasNext() {
                return index < values.length;
            }
        });
    }

    public boolean anyMatch(Condition<? super T> p) {
        return matches(p, MATCH_ANY);
    }

    public <R, A> R collect(CollectorSpec<? super T, A, R> collector) {
        A container = collector.supplier().get();
        while (iterator.hasNext()) {
            T item = iterator.next();
            collector.accumulator().accept(container, item);
        }

        if (collector.finisher() != null) {
            return collector.finisher().apply(container);
        } else {
            return Collectors.identity().apply(container);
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

    public LazyStream<T> filter(final Condition<? super T> predicate) {
        return new LazyStream<>(
                new Iterator<T>() {
                    private T current;
                    private boolean found;
                    private boolean fetched;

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

    public QueryResult<T> findFirst() {
        if (iterator.hasNext()) {
            T t = iterator.next();
            return QueryResult.of(t);
        } else {
            return QueryResult.empty();
        }
    }

    public void forEach(ItemConsumer<? super T> consumer) {
        while (iterator.hasNext()) {
            T item = iterator.next();
            consumer.accept(item);
        }
    }

    public <R> LazyStream<R> map(final Mapper<? super T, ? extends R> mapper) {
        return new LazyStream<>(
                new BaseIterator<R>() {
                    @Override
                    public R computeNext() {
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

    public LazyIntStream mapToInt(final IntMapper<? super T> mapper) {
        return new LazyIntStream(
                new IntIterator() {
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

    public final boolean matches(Condition<? super T> predicate, int matchKind) {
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
        return new LazyStream<>(new PrefetchIterator<T>() {

            private Iterator<T> sortedIterator;

            @Override
            public void prepare() {
                if (!prepared) {
                    List<T> ts = LazyStream.this.toList();
                    Collections.sort(ts, comparator);
                    this.sortedIterator = ts.iterator();
                }

                hasNextFlag = this.sortedIterator.hasNext();
                if (hasNextFlag) {
                    current = sortedIterator.next();
                }
            }

        });
    }

    public LazyStream(Iterable<? extends T> items) {
        this(new IterableAdapter<T>(items));
    }
}
