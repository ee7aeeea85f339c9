package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A multimap kept as a map from each key to the collection of its values, with the count of all
 * values beside it. MultimapAsMap is its view as a map.
 */
public class MapBackedMultimap<K, V> {
    public final Map<K, Collection<V>> map;
    public int totalSize;

    public MapBackedMultimap(Map<K, Collection<V>> map) {
        this.map = map;
    }

    public static <K, V> Map<K, Collection<V>> backingMap(MapBackedMultimap<K, V> multimap) {
        return multimap.map;
    }

    public static void subtractSize(MapBackedMultimap<?, ?> multimap, int count) {
        multimap.totalSize -= count;
    }

    public void removeAllEntries() {
        for (Collection<V> values : map.values()) {
            values.clear();
        }
        map.clear();
        totalSize = 0;
    }

    public Set<K> keyView() {
        return map.keySet();
    }

    public Collection<V> createCollection() {
        return new ArrayList<>();
    }

    /** A live view of one key's values that keeps the count of all values right. */
    public Collection<V> wrapCollection(K key, final Collection<V> values) {
        return new AbstractCollection<V>() {
            @Override
            public int size() {
                return values.size();
            }

            @Override
            public boolean add(V value) {
                if (!values.add(value)) {
                    return false;
                }
                totalSize++;
                return true;
            }

            @Override
            public Iterator<V> iterator() {
                final Iterator<V> iterator = values.iterator();
                return new Iterator<V>() {
                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    @Override
                    public V next() {
                        return iterator.next();
                    }

                    @Override
                    public void remove() {
                        iterator.remove();
                        totalSize--;
                    }
                };
            }
        };
    }
}
