/*
 * Checks a Map view over a MapBackedMultimap's key-to-collection map. Reading, removing a whole
 * key and clearing must keep the multimap's totalSize in step with the backing map. multimap()
 * builds a TreeMap with a=[1,2] and b=[3] and sets totalSize to 3 by hand, because the map is
 * passed in already filled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import org.junit.Test;

public class MultimapAsMapTest {
    static MapBackedMultimap<String, Integer> multimap() {
        TreeMap<String, Collection<Integer>> map = new TreeMap<>();
        map.put("a", new ArrayList<>(List.of(1, 2)));
        map.put("b", new ArrayList<>(List.of(3)));
        MapBackedMultimap<String, Integer> multimap = new MapBackedMultimap<>(map);
        multimap.totalSize = 3;
        return multimap;
    }

    @Test
    public void readsAndRemovesWholeKeys() {
        MapBackedMultimap<String, Integer> multimap = multimap();
        MultimapAsMap map = new MultimapAsMap(multimap, multimap.map);
        assertEquals(List.of(1, 2), List.copyOf((Collection<?>) map.get("a")));
        assertNull(map.get("z"));
        // A TreeMap of strings throws ClassCastException for an Integer key, so false here shows
        // that the view itself handles a key of the wrong type.
        assertFalse(map.containsKey(7));
        assertEquals(List.of(1, 2), map.remove("a"));
        // Removing a's two values leaves 3 - 2 = 1.
        assertEquals(1, multimap.totalSize);
        assertEquals("{b=[3]}", map.toString());
    }

    @Test
    public void clearOfPartViewLeavesTheRest() {
        MapBackedMultimap<String, Integer> multimap = multimap();
        // headMap("b") holds only a, so clearing this view takes a's two values out of the backing
        // map and the count and leaves b.
        new MultimapAsMap(multimap, ((TreeMap<String, Collection<Integer>>) multimap.map).headMap("b")).clear();
        assertEquals("{b=[3]}", multimap.map.toString());
        assertEquals(1, multimap.totalSize);
        new MultimapAsMap(multimap, multimap.map).clear();
        assertEquals(0, multimap.totalSize + multimap.map.size());
    }
}
