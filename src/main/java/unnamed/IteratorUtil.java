package unnamed;

import java.util.Iterator;

public final class IteratorUtil {
    /** Removes every element that the iterator has left. */
    public static void drain(Iterator<?> iterator) {
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }
}
