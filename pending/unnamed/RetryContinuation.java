/*
 * Saved state for a suspended RetryOwner.process, keeping source, offset, length and name between
 * steps. invokeSuspend records the result and re-enters process with this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public final RetryOwner owner;
    public Object result;
    public int label;
    public ProbeConfig source;
    public long offset;
    public long length;
    public String name;

    public RetryContinuation(RetryOwner type, ContinuationImpl continuation) {
        super(continuation);
        this.owner = type;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label flags a resumption; process gets null and 0L for its other
        // arguments.
        this.label |= Integer.MIN_VALUE;
        return RetryOwner.process(this.owner, null, 0L, this);
    }
}
