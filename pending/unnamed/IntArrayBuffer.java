/*
 * A growable int array whose logical size is tracked apart from its capacity.
 */
package unnamed;

import java.util.Arrays;

public final class IntArrayBuffer extends Counter {
    public int[] items;
    public int size;

    @Override
    public final Object toArray() {
        int[] iArr = this.items;
        int i = this.size;
        // Copies exactly size elements, leaving out unused capacity.
        return Arrays.copyOf(iArr, i);
    }

    @Override
    public final void ensureCapacity(int i) {
        // Grows to at least double the current length: length 4 with request 5 gives 8, and
        // request 20 gives 20.
        if (this.items.length < i) {
            int[] iArr = this.items;
            int length = iArr.length * 2;
            if (i < length) {
                i = length;
            }
            int[] copyOf = Arrays.copyOf(iArr, i);
            this.items = copyOf;
        }
    }

    @Override
    public final int count() {
        return this.size;
    }
}
