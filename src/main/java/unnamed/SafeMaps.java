package unnamed;

import java.util.Map;

/**
 * Map look-ups that answer false or null, not an exception, for a key the map cannot hold.
 */
public final class SafeMaps {
    public static boolean safeContainsKey(Map<?, ?> map, Object key) {
        try {
            return map.containsKey(key);
        } catch (ClassCastException | NullPointerException e) {
            return false;
        }
    }

    public static <V> V safeGet(Map<?, V> map, Object key) {
        try {
            return map.get(key);
        } catch (ClassCastException | NullPointerException e) {
            return null;
        }
    }
}
