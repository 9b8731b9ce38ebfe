package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.nio.ByteBuffer;

/**
 * Continuation frame that keeps the locals of BufferPool.writeShort across suspension.
 */
public final class ByteBufferReadContinuation extends ContinuationImpl {
    public short value;
    public PacketChunk chunk;
    public BufferPool pool;
    public ByteBuffer buffer;
    public int state;
    public Object result;
    public int label;
    public final BufferPool owner;

    public ByteBufferReadContinuation(BufferPool bufferPool, ContinuationImpl completion) {
        super(completion);
        this.owner = bufferPool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks a resumption. writeShort is re-entered with this
        // frame, always with 0 as the value.
        this.label |= Integer.MIN_VALUE;
        return BufferPool.writeShort(this.owner, (short) 0, this);
    }
}
