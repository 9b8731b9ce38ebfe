/*
 * Saved state for a suspended BufferPool.write call. Resuming stores the result and re-enters
 * write with null and this object, whose next, buffer and label fields are held here between
 * suspensions.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.nio.ByteBuffer;

public final class ByteBufferContinuation2 extends ContinuationImpl {

    public final BufferPool receiver;

    public BufferPool next;

    public ByteBuffer buffer;

    public java.lang.Object result;

    public int label;

    public ByteBufferContinuation2(BufferPool receiver, ContinuationImpl continuation) {
        super(continuation);
        this.receiver = receiver;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks this as a resumption rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.receiver.write(null, this);
    }
}
