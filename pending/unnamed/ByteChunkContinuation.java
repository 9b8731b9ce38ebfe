/*
 * Continuation frame for the suspending BufferPool.transfer call on owner. Its fields hold
 * transfer's working state across a suspension: pool references, segments, a ByteBuffer, offset
 * and length, a done flag and a writer. Resuming calls owner.transfer again with null, 0 and this
 * frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.nio.ByteBuffer;

public final class ByteChunkContinuation extends ContinuationImpl {
    public final BufferPool owner;
    public BufferPool current;
    public ByteSegment sink;
    public BufferPool last;
    public BufferPool previous;
    public BufferPool chunk;
    public BufferPool nextChunk;
    public ByteSegment tail;
    public ByteBuffer buffer;
    public long offset;
    public long length;
    public boolean done;
    public WriteTarget writer;
    public Object result;
    public int label;

    public ByteChunkContinuation(BufferPool bufferPool, Continuation continuation) {
        super(continuation);
        this.owner = bufferPool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.transfer(null, 0L, this);
    }
}
