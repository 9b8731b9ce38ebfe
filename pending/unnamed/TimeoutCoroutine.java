/*
 * Runs as a Runnable that fails the wrapped continuation with a TimeoutSignal naming the delay in
 * milliseconds. nameString appends the same delay.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimeoutCoroutine extends DirectResumeContinuation implements Runnable {
    public final long timeMillis;

    public TimeoutCoroutine(long timeMillis, ContinuationImpl continuation) {
        // Shares the caller's coroutine context.
        super(continuation, continuation.getContext());
        this.timeMillis = timeMillis;
    }

    @Override
    public final String nameString() {
        return super.nameString() + "(timeMillis=" + this.timeMillis + ")";
    }

    @Override
    public final void run() {
        CoroutineChecks.checkResumed(this.completion);
        resumeTimeout(new TimeoutSignal("Timed out waiting for " + this.timeMillis + " ms", this));
    }
}
