/*
 * Resumption frame for BufferPool.readSuspend, with fields for a pool and a pooled buffer; it
 * calls readSuspend again with null and itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public BufferPool L$0;
    public PooledBuffer L$1;
    public Object result;
    public int state;
    public final BufferPool this$0;

    public ReadContinuation(BufferPool bufferPool, ContinuationImpl continuation2) {
        super(continuation2);
        this.this$0 = bufferPool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit lets readSuspend reuse this frame.
        this.state |= Integer.MIN_VALUE;
        return this.this$0.readSuspend(null, this);
    }
}
