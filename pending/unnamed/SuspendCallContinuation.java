/*
 * Has no owner field because awaitResult is static. On resume it stores the raw result, sets the
 * label's sign bit and re-enters FailCounterKt.awaitResult, which may throw CallFailure.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link FailCounterKt#awaitResult}. */
public final class SuspendCallContinuation extends ContinuationImpl {
    public Object result;
    public Object action;
    public TlsVersion version;
    public Object rawResult;
    public int label;

    public SuspendCallContinuation(ContinuationImpl continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) throws CallFailure {
        this.rawResult = obj;
        this.label |= Integer.MIN_VALUE;
        return FailCounterKt.awaitResult(null, this);
    }
}
