/*
 * Growable array-backed list of objects, with a mutable flag from BaseList that every changing
 * method checks first. size counts the used slots of elements, which may be longer. add, remove
 * and set move slots in place, growing through ResultFactory.growCapacity when the array is full,
 * and each change bumps modCount. EMPTY is a shared immutable list of size 0.
 */
package unnamed;

import java.util.Arrays;
import java.util.RandomAccess;

public final class ObjectArrayList extends BaseList implements RandomAccess {
    /**
     * Shared zero-length array, also used by mutableCopyWithCapacity when the requested capacity
     * is 0.
     */
    public static final Object[] EMPTY_ELEMENTS = new Object[0];
    public static final ObjectArrayList EMPTY = new ObjectArrayList(EMPTY_ELEMENTS, 0, false);
    public int size;
    public Object[] elements;

    public ObjectArrayList(Object[] elements, int size, boolean mutable) {
        this.mutable = mutable;
        this.elements = elements;
        this.size = size;
    }

    @Override
    public final void add(int index, Object element) {
        checkMutable();
        // Valid insert positions run from 0 to size inclusive, and an index equal to size appends;
        // any other index reaches the index error below.
        if (index >= 0) {
            int size = this.size;
            if (index <= size) {
                Object[] elements = this.elements;
                if (size < elements.length) {
                    System.arraycopy(elements, index, elements, index + 1, size - index);
                } else {
                    // When the array is full, the grown copy takes the first index elements
                    // unchanged and the rest shifted up by one, leaving slot index free. For
                    // example, with size 4 and an add at 1, slot 0 is copied to 0 and slots 1–3 to
                    // 2–4.
                    Object[] grown = new Object[ResultFactory.growCapacity(elements.length, 3, 2, 1, 10)];
                    System.arraycopy(this.elements, 0, grown, 0, index);
                    System.arraycopy(this.elements, index, grown, index + 1, this.size - index);
                    this.elements = grown;
                }
                this.elements[index] = element;
                this.size++;
                this.modCount++;
                return;
            }
        }
        CoroutineErrors.throwIndexError(ResultFactory.indexMessage(index, this.size, "Index:", ", Size:"));
    }

    @Override
    public final IndexedList mutableCopyWithCapacity(int index) {
        // The requested capacity must be at least size. For size 0 and capacity 0 the copy shares
        // EMPTY_ELEMENTS, and the copy is mutable whatever this list's flag.
        if (index >= this.size) {
            Object[] copy = index == 0 ? EMPTY_ELEMENTS : Arrays.copyOf(this.elements, index);
            return new ObjectArrayList(copy, this.size, true);
        }
        Assertions.fail();
        return null;
    }

    public final void checkIndex(int index) {
        if (index >= 0 && index < this.size) {
            return;
        }
        CoroutineErrors.throwIndexError(ResultFactory.indexMessage(index, this.size, "Index:", ", Size:"));
    }

    @Override
    public final Object get(int index) {
        checkIndex(index);
        return this.elements[index];
    }

    @Override
    public final Object remove(int index) {
        checkMutable();
        checkIndex(index);
        Object[] elements = this.elements;
        Object removed = elements[index];
        int size = this.size;
        // Removing the last element needs no shift; otherwise later elements move one slot left,
        // so with size 5, removing index 1 moves slots 2–4 to 1–3.
        if (index < size - 1) {
            System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        }
        this.size--;
        this.modCount++;
        return removed;
    }

    @Override
    public final Object set(int index, Object element) {
        checkMutable();
        checkIndex(index);
        Object[] elements = this.elements;
        Object previous = elements[index];
        elements[index] = element;
        this.modCount++;
        return previous;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final boolean add(Object element) {
        checkMutable();
        int size = this.size;
        Object[] elements = this.elements;
        if (size == elements.length) {
            int newCapacity = ResultFactory.growCapacity(elements.length, 3, 2, 1, 10);
            this.elements = Arrays.copyOf(this.elements, newCapacity);
        }
        this.elements[this.size++] = element;
        this.modCount++;
        return true;
    }
}
