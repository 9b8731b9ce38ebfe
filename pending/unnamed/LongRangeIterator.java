/*
 * Iterates a progression of long values from first toward last by step; whether any value exists
 * is decided once, in the constructor.
 */
package unnamed;

import java.util.Iterator;

public final class LongRangeIterator implements Iterator, ClosedRange {

    public final long step;
    public boolean hasNextValue;
    public long nextValue;
    public final long finalElement;

    public LongRangeIterator(long first, long last, long step) {
        this.step = step;
        this.finalElement = last;
        boolean z = true;
        // The progression is empty when a positive step starts above last, or a non-positive step
        // starts below it; first 5, last 1, step 1 yields nothing, and nextValue is then set to
        // last.
        if (step <= 0 ? first < last : first > last) {
            z = false;
        }
        this.hasNextValue = z;
        this.nextValue = !z ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNextValue;
    }

    @Override
    public final Object next() {
        long value = this.nextValue;
        // Iteration stops only on exact equality with finalElement, so last must be reachable from
        // first in whole steps; first 1, last 7, step 3 yields 1, 4, 7 and then hasNext turns
        // false.
        if (value == this.finalElement) {
            if (!this.hasNextValue) {
                ThrowUtils.throwNoSuchElement();
                return null;
            }
            this.hasNextValue = false;
        } else {
            this.nextValue = this.step + value;
        }
        return Long.valueOf(value);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
