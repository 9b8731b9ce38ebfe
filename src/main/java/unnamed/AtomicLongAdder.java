/*
 * IntConsumer that adds each accepted int, negative ones included, to a shared AtomicLong, so
 * several producers can feed one running total.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;

public final class AtomicLongAdder implements IntConsumer {
    public final AtomicLong total;

    public AtomicLongAdder(AtomicLong atomicLong) {
        this.total = atomicLong;
    }

    @Override
    public final void accept(int value) {
        // Widening to long lets the sum go past the int range.
        total.addAndGet(value);
    }
}
