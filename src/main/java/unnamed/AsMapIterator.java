package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Walks a MultimapAsMap: each key with a live view of its values. remove() takes the key and all
 * its values out of the multimap.
 */
public final class AsMapIterator implements Iterator<Map.Entry> {
    public final MultimapAsMap asMap;
    public final Iterator<Map.Entry> delegate;
    public Collection current;

    public AsMapIterator(MultimapAsMap asMap) {
        this.asMap = asMap;
        this.delegate = asMap.map.entrySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public Map.Entry next() {
        Map.Entry entry = delegate.next();
        current = (Collection) entry.getValue();
        return new AbstractMap.SimpleImmutableEntry(entry.getKey(), asMap.multimap.wrapCollection(entry.getKey(), current));
    }

    @Override
    public void remove() {
        if (current == null) {
            throw new IllegalStateException();
        }
        delegate.remove();
        MapBackedMultimap.subtractSize(asMap.multimap, current.size());
        current.clear();
        current = null;
    }
}
