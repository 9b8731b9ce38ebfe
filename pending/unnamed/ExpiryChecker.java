/*
 * Runs one link of a lock-free chain of wake-ups kept in TimerWheel.current, an atomic Deadline
 * holding the next deadline in nanoseconds and the head of the pending checkers. When a checker
 * fires, it finds itself in the chain, builds a replacement Deadline and installs it with
 * compareAndSet. If another thread changed the state first, it retries from a fresh read. A newly
 * created checker is handed to the scheduler only after its state is installed. A passed deadline
 * leads to a scan of the host's entities that expires the due ones and schedules the earliest
 * remaining expiry.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class ExpiryChecker implements Runnable {
    /**
     * Holds the handle returned by the scheduler; it starts null and is filled by the
     * compareAndSet loop in run.
     */
    public final AtomicReference<Cancellable> scheduled;
    public final TimerWheel owner;
    /**
     * Checker that follows this one in the chain; new states build new heads rather than changing
     * existing links.
     */
    public final ExpiryChecker next;
    public final long deadline;

    public ExpiryChecker(TimerWheel timerWheel, long j, ExpiryChecker expiryChecker) {
        this.owner = timerWheel;
        this.scheduled = new AtomicReference<Cancellable>();
        this.deadline = j;
        this.next = expiryChecker;
    }

    public final void run() {
        TimerWheel timerWheel = this.owner;
        AtomicReference<Deadline> atomicReference = timerWheel.current;
        long nanoTime = System.nanoTime();
        boolean z = false;
        ExpiryChecker expiryChecker = null;
        while (true) {
            Deadline deadline = atomicReference.get();
            ExpiryChecker expiryChecker2 = deadline.callback;
            long j = deadline.deadlineNanos;
            // Find this checker in the chain of pending callbacks
            while (expiryChecker2 != null && expiryChecker2 != this) {
                expiryChecker2 = expiryChecker2.next;
            }
            // A checker no longer in the chain is stale and does nothing.
            if (expiryChecker2 == null) {
                return;
            }
            ExpiryChecker expiryChecker3 = expiryChecker2.next;
            Deadline deadline2;
            // The deadline has passed: this checker is dropped, and the state keeps only its
            // successors with no deadline, or NOT_SET when there are none. The timeout scan runs
            // after the swap.
            if (j <= nanoTime) {
                if (expiryChecker3 == null) {
                    deadline2 = TimerWheel.NOT_SET;
                } else {
                    deadline2 = new Deadline(Long.MAX_VALUE, expiryChecker3);
                }
                z = true;
            } else if (j != Long.MAX_VALUE) {
                if (expiryChecker3 == null || expiryChecker3.deadline >= j) {
                    expiryChecker3 = expiryChecker = new ExpiryChecker(timerWheel, j, expiryChecker3);
                }
                deadline2 = new Deadline(j, expiryChecker3);
            } else {
                if (expiryChecker3 == null) {
                    deadline2 = TimerWheel.NOT_SET;
                } else {
                    deadline2 = new Deadline(Long.MAX_VALUE, expiryChecker3);
                }
            }
            // After a failed swap, the inner loop retries only while the state is still the one
            // read; once the state changes, the outer loop re-reads it and rebuilds from scratch.
            do {
                if (atomicReference.compareAndSet(deadline, deadline2)) {
                    if (expiryChecker != null) {
                        ExpiryChecker expiryChecker4 = expiryChecker;
                        // The delay is measured from the nanoTime read before the loop. The spin
                        // stores the handle unless another value is already there.
                        Cancellable cancellable = expiryChecker4.owner.scheduler.schedule(expiryChecker4, expiryChecker4.deadline - nanoTime, TimeUnit.NANOSECONDS);
                        while (!expiryChecker4.scheduled.compareAndSet(null, cancellable) && expiryChecker4.scheduled.get() == null) {
                        }
                    }
                    if (z) {
                        TimeoutHost timeoutHost = timerWheel.host;
                        DebugLogger log = TimeoutHost.LOG;
                        if (log.isDebugEnabled()) {
                            log.debug("Timeouts check for {}", timeoutHost);
                        }
                        // The scan takes its own fresh nanoTime, and earliest goes back to
                        // Long.MAX_VALUE before any entity is read.
                        long nanoTime2 = System.nanoTime();
                        timeoutHost.earliest.set(Long.MAX_VALUE);
                        Iterator iVar = timeoutHost.entries();
                        // A null iterator ends the run without scheduling anything.
                        if (iVar == null) {
                            return;
                        }
                        long j2 = Long.MAX_VALUE;
                        while (iVar.hasNext()) {
                            TimeoutEntity timeoutEntity = (TimeoutEntity) iVar.next();
                            long a = timeoutEntity.expiresAt();
                            if (log.isDebugEnabled()) {
                                log.debug("Entity {} expires in {} ms for {}", timeoutEntity, Long.valueOf((a - nanoTime2) / 1_000_000L), timeoutHost);
                            }
                            // An expiry of -1 marks an entity with no timeout and is skipped. A
                            // due entity is passed to onExpired and left out of the minimum, which
                            // covers only future expiries.
                            if (a == -1L) {
                                continue;
                            }
                            if (a <= nanoTime2) {
                                timeoutHost.onExpired(timeoutEntity);
                                if (log.isDebugEnabled()) {
                                    log.debug("Entity {} expired, remove={} for {}", timeoutEntity, Boolean.FALSE, timeoutHost);
                                }
                                continue;
                            }
                            j2 = Math.min(j2, a);
                        }
                        // The smallest future expiry is scheduled; when none remains, nothing is
                        // scheduled.
                        if (j2 < Long.MAX_VALUE) {
                            timeoutHost.schedule(j2);
                            return;
                        }
                    }
                    return;
                }
            } while (atomicReference.get() == deadline);
        }
    }

    public final String toString() {
        Object[] objArr = new Object[4];
        objArr[0] = ExpiryChecker.class.getSimpleName();
        objArr[1] = Integer.valueOf(hashCode());
        long j = this.deadline;
        // Shows the hash in hex and the remaining time in whole milliseconds, or Long.MAX_VALUE
        // when no deadline is set. Example: 2,500,000 ns left prints as 2ms.
        objArr[2] = Long.valueOf(j != Long.MAX_VALUE ? (j - System.nanoTime()) / 1_000_000L : Long.MAX_VALUE);
        objArr[3] = this.next;
        return String.format("%s@%x:%dms->%s", objArr);
    }
}
