/*
 * Continuation frame for the suspending DataScheduler.collectMemory call, holding the resume state
 * and result.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public SuspendState continuation;
    public Object result;
    public int label;
    public final DataScheduler owner;

    public SuspendContinuation(DataScheduler ds3, ContinuationImpl x5) {
        super(x5);
        this.owner = ds3;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the high bit of label before re-entering collectMemory, so the call is treated as a
        // resumption.
        this.label |= 0x80000000;
        return DataScheduler.collectMemory(this.owner, this);
    }
}
