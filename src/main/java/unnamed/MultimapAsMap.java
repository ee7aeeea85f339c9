/*
 * Presents a map-backed multimap as a Map from each key to its value collection by reading through
 * to the given backing map. Lookups return the stored collection after passing it through
 * multimap.wrapCollection. keySet comes from the multimap, and the entry set is an AsMapEntrySet
 * over this view. Removals keep the multimap's total size in step.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class MultimapAsMap extends ViewCachingMap {
  public final MapBackedMultimap multimap;
  public final transient Map map;

  public MultimapAsMap(MapBackedMultimap multimap, Map map) {
    this.multimap = multimap;
    this.map = map;
  }

  @Override
  public final Set createEntrySet() {
    return new AsMapEntrySet(this);
  }

  @Override
  public final void clear() {
    Map map = this.map;
    MapBackedMultimap multimap = this.multimap;
    // When this view covers the multimap's own backing map, the multimap removes all entries at
    // once; otherwise an AsMapIterator over this view is drained.
    if (map == MapBackedMultimap.backingMap(multimap)) {
      multimap.removeAllEntries();
    } else {
      IteratorUtil.drain(new AsMapIterator(this));
    }
  }

  @Override
  public final boolean containsKey(Object key) {
    return SafeMaps.safeContainsKey(map, key);
  }

  @Override
  public final boolean equals(Object object) {
    // Equality and hashCode delegate to the backing map, so this view equals any map holding the
    // same key-to-collection pairs.
    return this == object || map.equals(object);
  }

  @Override
  public final Object get(Object key) {
    Collection collection = (Collection) SafeMaps.safeGet(map, key);
    // Absent keys give null rather than an empty collection.
    if (collection == null) {
      return null;
    }
    return multimap.wrapCollection(key, collection);
  }

  @Override
  public final int hashCode() {
    return map.hashCode();
  }

  @Override
  public final Set keySet() {
    return multimap.keyView();
  }

  @Override
  public final Object remove(Object key) {
    Collection collection = (Collection) map.remove(key);
    if (collection == null) {
      return null;
    }
    // Values are copied into a fresh collection before the original is cleared, so the caller
    // keeps them. The size is subtracted before clear(), while collection.size() is still the
    // removed count; a key with 3 values lowers the total by 3.
    Collection copy = multimap.createCollection();
    copy.addAll(collection);
    MapBackedMultimap.subtractSize(multimap, collection.size());
    collection.clear();
    return copy;
  }

  @Override
  public final int size() {
    return map.size();
  }

  @Override
  public final String toString() {
    return map.toString();
  }
}
