/*
 * Keeps BufferPool.transfer's state across suspension, storing the pools, refs, buffer, sink,
 * callback and running total in fields between steps. On resume, invokeSuspend saves the result,
 * sets label's top bit and calls transfer again with a null first argument and this continuation.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;
import java.nio.ByteBuffer;

public final class ResumableOp extends ContinuationImpl {
    public int label;
    public BufferPool spilledPool;
    public Function1 callback;
    public ResultSink2 sink;
    public BufferPool sourcePool;
    public BufferPool targetPool;
    public MutableRef firstRef;
    public MutableRef secondRef;
    public ByteBuffer buffer;
    public BufferPool currentPool;
    public long total;
    public Object result;
    public final BufferPool owner;

    public ResumableOp(BufferPool bufferPool, ContinuationImpl continuation2) {
        super(continuation2);
        this.owner = bufferPool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.transfer(null, this);
    }
}
