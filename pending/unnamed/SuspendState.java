/*
 * A continuation frame that records a resumed result and re-enters the generator's awaitResult
 * with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendState extends ContinuationImpl {
    public final AsyncResultService generator;
    public Object result;
    public int stateBits;

    public SuspendState(AsyncResultService asyncResultService, ContinuationImpl continuation) {
        super(continuation);
        this.generator = asyncResultService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks the call as a resumption
        this.stateBits |= Integer.MIN_VALUE;
        // Re-enters awaitResult with this frame, which now holds the result and the flagged state
        // bits.
        return this.generator.awaitResult(this);
    }
}
