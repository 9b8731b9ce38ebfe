/*
 * A continuation frame that saves the resumed result and re-enters the negotiate call with itself
 * as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallContinuation2 extends ContinuationImpl {
    public ScopeRef scope;
    public ContextHolder parent;
    public StateHolder state;
    public Object result;
    public int stateBits;

    @Override
    public final Object invokeSuspend(Object obj) throws SuspendException {
        // The result is stored in the frame before re-entry, where the resumed call can read it.
        this.result = obj;
        // sign bit marks the call as a resumption
        this.stateBits |= Integer.MIN_VALUE;
        // Re-enters negotiate with null for every other argument, passing this frame as the
        // continuation.
        return CoroutineUtilsKt.negotiate(null, null, null, null, null, this);
    }

    public SuspendCallContinuation2(CompletionFrame frame) {
        super(frame);
    }
}
