/*
 * Cancellable over a scheduled task. cancel(false) stops runs that have not started but never
 * interrupts one in progress.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class TimerHandle implements Cancellable {

    public final ScheduledFuture future;

    public TimerHandle(ScheduledFuture scheduledFuture) {
        this.future = scheduledFuture;
    }

    public boolean cancel() {
        return this.future.cancel(false);
    }
}
