/*
 * Saved state for a suspended SuspendOperation.execute call, with first, second and offset held
 * here between suspensions. Resuming stores the result, flags the label and re-enters execute with
 * null and this object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendResultContinuation extends ContinuationImpl {

    public final SuspendOperation receiver;

    public SuspendTask first;

    public SuspendLock second;

    public int offset;

    public java.lang.Object result;

    public int label;

    public SuspendResultContinuation(SuspendOperation receiver, ContinuationImpl continuation) {
        super(continuation);
        this.receiver = receiver;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return receiver.execute(null, this);
    }
}
