/*
 * Saved state for a suspended BufferPool.awaitContent call. On resume the result is stored, the
 * label is flagged and awaitContent is re-entered with 0 and this object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuationI extends ContinuationImpl {

    public final BufferPool receiver;

    public BufferPool next;

    public Object result;

    public int label;

    public ResultContinuationI(BufferPool receiver, ContinuationImpl continuation) {
        super(continuation);
        this.receiver = receiver;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.receiver.awaitContent(0, this);
    }
}
