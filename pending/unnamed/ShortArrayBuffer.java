/*
 * A growable short array whose size field counts the used slots; toArray returns a copy trimmed to
 * that size.
 */
package unnamed;

import java.util.Arrays;

public final class ShortArrayBuffer extends Counter {

    public short[] buffer;

    public int size;

    @Override
    public final void ensureCapacity(int minCapacity) {
        short[] old = this.buffer;
        if (old.length < minCapacity) {
            // Capacity doubles unless more is asked for: length 4 needing 10 grows to 10, while
            // needing 6 grows to 8.
            int newCap = old.length * 2;
            if (minCapacity >= newCap) newCap = minCapacity;
            this.buffer = Arrays.copyOf(old, newCap);
        }
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final java.lang.Object toArray() {
        return Arrays.copyOf(this.buffer, this.size);
    }
}
