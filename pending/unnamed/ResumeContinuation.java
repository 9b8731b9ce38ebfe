/*
 * On resume, saves the result, sets the label's sign bit to mark a resumption and calls
 * ActionQueue.acquire with this object. The state field keeps the SuspendMutex across the
 * suspension.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link ActionQueue#acquire}. */
public final class ResumeContinuation extends ContinuationImpl {

    public SuspendMutex state;
    public Object result;
    public int label;
    public final ActionQueue owner;

    public ResumeContinuation(ActionQueue actionQueue, ContinuationImpl continuation) {
        super(continuation);
        this.owner = actionQueue;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.acquire(this);
    }
}
