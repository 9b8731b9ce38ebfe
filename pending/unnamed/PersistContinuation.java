/*
 * Resumption frame for BufferPool.persistSuspend, which calls that static method with the captured
 * pool, null and itself after recording the result.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PersistContinuation extends ContinuationImpl {
    public PersistSession L$0;
    public Object result;
    public int state;
    public final BufferPool this$0;

    public PersistContinuation(BufferPool bufferPool, ContinuationImpl continuation2) {
        super(continuation2);
        this.this$0 = bufferPool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on state marks this frame as resumed.
        this.state |= Integer.MIN_VALUE;
        return BufferPool.persistSuspend(this.this$0, null, this);
    }
}
