/*
 * A mutable pair of a count and a window start, with equality, hashing and text all built from
 * those two fields.
 */
package unnamed;

public final class RateCounter {
    public int count;
    public long windowStart;

    @Override
    public final boolean equals(Object obj) {
        // The same reference is equal without comparing any fields.
        if (this != obj) {
            if (!(obj instanceof RateCounter)) {
                return false;
            }
            RateCounter rateCounter = (RateCounter) obj;
            if (this.count != rateCounter.count || this.windowStart != rateCounter.windowStart) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // With count 2 and windowStart 5 the hash is 2 * 31 + 5 = 67.
        int hash = Integer.hashCode(this.count) * 31;
        return Long.hashCode(this.windowStart) + hash;
    }

    @Override
    public final String toString() {
        return "Counter(count=" + this.count + ", windowStart=" + this.windowStart + ")";
    }
}
