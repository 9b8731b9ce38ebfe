package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation3 extends ContinuationImpl {
    public Object result;
    public int label;
    public PendingState target;
    public SuspendContinuation3(ContinuationHandle continuation) {
        super(continuation);
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label and keeps the lower bits before re-entering resumeSuspended
        // with this continuation.
        this.label |= Integer.MIN_VALUE;
        return CoroutineSupport.resumeSuspended(null, 0, this);
    }
}
