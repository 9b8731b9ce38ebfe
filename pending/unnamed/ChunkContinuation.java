/*
 * Continuation frame for the suspending BufferPool.readBytes call on owner. It keeps the channel,
 * byte array, offset and count across a suspension. Resuming calls owner.readBytes with null, 0, 0
 * and this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkContinuation extends ContinuationImpl {
    public final BufferPool owner;
    public BufferPool channel;
    public byte[] bytes;
    public int offset;
    public int count;
    public Object result;
    public int label;

    public ChunkContinuation(BufferPool bufferPool, Continuation continuation) {
        super(continuation);
        this.owner = bufferPool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.readBytes(null, 0, 0, this);
    }
}
