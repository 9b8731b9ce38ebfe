/*
 * Walks the given array from index 0 to its end, one element per next call. Removal is not
 * supported.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator {
    public final Object[] elements;

    /**
     * Position of the next element to return. It equals elements.length once the array is
     * exhausted.
     */
    public int index = 0;

    public ArrayIterator(Object[] elements) {
        this.elements = elements;
    }

    @Override
    public final boolean hasNext() {
        return index < elements.length;
    }

    @Override
    public final Object next() {
        int i = index;
        Object[] objArr = elements;
        // Calling next past the end throws NoSuchElementException. For example, a 3-element array
        // reports "Out of elements: 3".
        if (i == objArr.length) {
            throw new NoSuchElementException("Out of elements: " + index);
        }
        index = i + 1;
        return objArr[i];
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Cannot remove element from an Array.");
    }
}
