/*
 * Coroutine continuation for ActionQueue.drain that keeps a last value, a SuspendLock, a label and
 * a count across suspensions. On resume it stores the result, sets the sign bit of state and
 * re-enters drain with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationState extends ContinuationImpl
{
    public Object lastValue;
    public SuspendLock callback;
    public int label;
    public int count;
    public Object result;
    public int state;
    public final ActionQueue owner;

    public ContinuationState(final ActionQueue owner, final ContinuationImpl continuation2) {
        super(continuation2);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.drain(null, this);
    }
}
