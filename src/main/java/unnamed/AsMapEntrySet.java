/*
 * Presents the multimap's key-to-collection view as a set of entries, iterating through
 * AsMapIterator and asking asMap for the size on every call.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * The entry set of a MultimapAsMap.
 */
public final class AsMapEntrySet extends AbstractSet<Map.Entry> {
    public final MultimapAsMap asMap;

    public AsMapEntrySet(MultimapAsMap asMap) {
        this.asMap = asMap;
    }

    @Override
    public Iterator<Map.Entry> iterator() {
        return new AsMapIterator(asMap);
    }

    @Override
    public int size() {
        return asMap.size();
    }
}
