package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A map view that builds its entry set once, with createEntrySet.
 */
public abstract class ViewCachingMap<K, V> extends AbstractMap<K, V> {
    public transient Set<Map.Entry<K, V>> entrySet;

    public abstract Set<Map.Entry<K, V>> createEntrySet();

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        if (entrySet == null) {
            entrySet = createEntrySet();
        }
        return entrySet;
    }
}
