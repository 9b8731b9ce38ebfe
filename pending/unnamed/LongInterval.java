/*
 * Represents an inclusive range of long values with step 1 that can be iterated. Any range whose
 * start exceeds its end counts as empty, and all empty ranges compare equal and share one hash
 * code.
 */
package unnamed;

import java.util.Iterator;

public final class LongInterval implements Iterable, RangeMarker {
    /**
     * Start 1 above end 0 makes this empty.
     */
    public static final LongInterval EMPTY = new LongInterval(1, 0);
    public final long start;
    public final long end;
    public final long step;

    public LongInterval(long start, long end) {
        this.start = start;
        long unit = 1;
        if (start < end) {
            // With a unit of 1 every remainder is 0, so end is left as given; 3..7 stays 3..7.
            long endRemainder = (end % unit + unit) % unit;
            long startRemainder = (start % unit + unit) % unit;
            end -= (((endRemainder - startRemainder) % unit) + unit) % unit;
        }
        this.end = end;
        this.step = unit;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof LongInterval)) {
            return false;
        }
        // Two empty intervals are equal whatever their bounds; otherwise both bounds must match.
        if (!isEmpty() || !((LongInterval) obj).isEmpty()) {
            LongInterval other = (LongInterval) obj;
            if (!(this.start == other.start && this.end == other.end)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            // Every empty interval hashes to -1, which keeps hashCode consistent with equals for
            // empty ranges.
            return -1;
        }
        long first = this.start;
        long last = this.end;
        return (int) (31L * (first ^ (first >>> 32)) + (last ^ (last >>> 32)));
    }

    public final boolean isEmpty() {
        return this.start > this.end;
    }

    @Override
    public final Iterator iterator() {
        return new LongRangeIterator(this.start, this.end, this.step);
    }

    @Override
    public final String toString() {
        return this.start + ".." + this.end;
    }
}
