/*
 * Checks an array-backed list of objects that starts from an empty array with size 0 and grows as
 * items are added. mutableCopyWithCapacity gives a separate copy that takes further additions
 * without changing the original. emptyList() rejects additions, and get checks the index against
 * the size, not the array length.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;

public class ObjectArrayListTest {
    @Test
    public void growsInsertsRemovesAndCopies() {
        ObjectArrayList list = new ObjectArrayList(new Object[0], 0);
        list.add("b");
        list.add(0, "a");
        list.add("c");
        assertEquals("a", list.remove(0));
        assertEquals("c", list.set(1, "d"));
        assertEquals(List.of("b", "d"), list);
        List<Object> copy = list.mutableCopyWithCapacity(5);
        copy.add("e");
        assertEquals(2, list.size());
        assertEquals(List.of("b", "d", "e"), copy);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void emptyListIsFrozen() {
        ObjectArrayList.emptyList().add("a");
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void getPastSizeFails() {
        // The array has four slots but size 1, so index 1 is out of range.
        new ObjectArrayList(new Object[4], 1).get(1);
    }
}
