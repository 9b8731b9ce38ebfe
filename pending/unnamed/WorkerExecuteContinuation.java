/*
 * Saved state for a suspended WorkerTask.execute. On resumption, invokeSuspend records the result
 * and re-enters execute with this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WorkerExecuteContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public final WorkerTask owner;

    public WorkerExecuteContinuation(WorkerTask owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label marks this call as a resumption, not a fresh start.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
