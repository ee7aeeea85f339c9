/*
 * Implements a growable, array-backed protobuf list of objects. elements holds the items, and size
 * counts how many leading slots are in use. Every mutator first calls ensureIsMutable and then
 * bumps modCount. EMPTY_LIST is one shared zero-length instance made immutable in the static
 * block. mutableCopyWithCapacity gives callers a writable copy with room to grow.
 */
package unnamed;

import com.google.protobuf.Internal.ProtobufList;

import java.util.Arrays;
import java.util.RandomAccess;

public final class ObjectArrayList extends ProtoListBase implements RandomAccess {
    /**
     * Returned by every emptyList call, so it is made immutable right after creation.
     */
    public static final ObjectArrayList EMPTY_LIST = new ObjectArrayList(new Object[0], 0);

    static {
        EMPTY_LIST.makeImmutable();
    }

    public Object[] elements;
    public int size;

    /**
     * The array is adopted as given, and size must not exceed its length; slots past size are
     * spare capacity.
     */
    public ObjectArrayList(Object[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    public static ObjectArrayList emptyList() {
        return EMPTY_LIST;
    }

    @Override
    public final boolean add(Object element) {
        ensureIsMutable();
        int currentSize = this.size;
        Object[] currentElements = this.elements;
        // Grows to about one and a half times plus one when full: an array of 4 becomes 7, and a
        // length-0 array becomes 1, so growth never stalls at zero.
        if (currentSize == currentElements.length) {
            this.elements = Arrays.copyOf(currentElements, ((currentSize * 3) / 2) + 1);
        }
        Object[] target = this.elements;
        int insertAt = this.size;
        this.size = insertAt + 1;
        target[insertAt] = element;
        this.modCount++;
        return true;
    }

    @Override
    public final void add(int index, Object element) {
        ensureIsMutable();
        // An index equal to size appends; any index outside 0..size throws with both the index and
        // the size in the message.
        if (index >= 0 && index <= this.size) {
            Object[] currentElements = this.elements;
            int length = currentElements.length;
            int currentSize = this.size;
            int increment = 1;
            // With spare room the tail shifts right in place. Otherwise a larger array is built
            // and the parts before and after index are copied around a gap; inserting at 1 into a
            // full [a,b] gives [a,_,b] in a length-4 array.
            if (currentSize < length) {
                System.arraycopy(currentElements, index, currentElements, index + 1, currentSize - index);
            } else {
                Object[] grown = new Object[(((currentSize * 3) / 2) + 1)];
                System.arraycopy(currentElements, 0, grown, 0, index);
                Object[] source = this.elements;
                System.arraycopy(source, index, grown, index + 1, this.size - index);
                this.elements = grown;
            }
            this.elements[index] = element;
            this.size++;
            this.modCount += increment;
            return;
        }
        throw new IndexOutOfBoundsException(makeOutOfBoundsMessage(index));
    }

    @Override
    public final Object get(int index) {
        // Reads are bounded by size, not array length, so spare slots are never returned.
        ensureIndexInRange(index);
        return this.elements[index];
    }

    @Override
    public final Object remove(int index) {
        ensureIsMutable();
        ensureIndexInRange(index);
        Object[] currentElements = this.elements;
        Object removed = currentElements[index];
        int currentSize = this.size;
        // Later items shift left by one; removing the last item needs no copy.
        if (index < currentSize - 1) {
            System.arraycopy(currentElements, index + 1, currentElements, index, (currentSize - index) - 1);
        }
        this.size--;
        this.modCount++;
        return removed;
    }

    @Override
    public final Object set(int index, Object element) {
        ensureIsMutable();
        ensureIndexInRange(index);
        Object[] currentElements = this.elements;
        Object previous = currentElements[index];
        currentElements[index] = element;
        // set counts as a modification even though the size is unchanged.
        this.modCount++;
        return previous;
    }

    @Override
    public final int size() {
        return this.size;
    }

    public final void ensureIndexInRange(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsMessage(index));
        }
    }

    public final String makeOutOfBoundsMessage(int index) {
        int currentSize = this.size;
        // 35 is only the initial capacity, and the builder grows if the message is longer.
        StringBuilder sb = new StringBuilder(35);
        sb.append("Index:");
        sb.append(index);
        sb.append(", Size:");
        sb.append(currentSize);
        return sb.toString();
    }

    @Override
    public final ProtobufList mutableCopyWithCapacity(int capacity) {
        // A capacity below size would drop items, so it is rejected; size 3 with capacity 5 copies
        // 3 items into a length-5 array with 2 spare slots.
        if (capacity >= this.size) {
            return new ObjectArrayList(Arrays.copyOf(this.elements, capacity), this.size);
        }
        throw new IllegalArgumentException();
    }
}
