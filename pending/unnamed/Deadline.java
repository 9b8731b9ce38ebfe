/*
 * Pairs a deadline on the System.nanoTime clock with the Listener it belongs to.
 */
package unnamed;

public final class Deadline {
    public final long deadlineNanos;
    public final Listener callback;

    public Deadline(long deadlineNanos, Listener callback) {
        this.deadlineNanos = deadlineNanos;
        this.callback = callback;
    }

    @Override
    public final String toString() {
        return String.format("%s@%x:%dms,%s", Deadline.class.getSimpleName(), hashCode(),
            (deadlineNanos - System.nanoTime()) / 1000000L, this.callback);
    }
}
