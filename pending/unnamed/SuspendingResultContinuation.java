/*
 * Saved state for a suspended ResultOwner.handleResult, holding a result, a state code and an
 * error between steps. invokeSuspend re-enters handleResult with this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingResultContinuation extends ContinuationImpl {
    public Object value;

    public int label;

    public Object result;

    public int state;

    public Throwable error;

    public final ResultOwner owner;

    public SuspendingResultContinuation(ResultOwner type, ContinuationImpl continuation) {
        super(continuation);
        this.owner = type;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resume value goes into value, not into result.
        this.value = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.handleResult(null, null, this);
    }
}
