/*
 * Holds the suspended state of a BufferPool transfer call, including the saved pool, buffer,
 * offset, last result and state label, so the transfer can resume where it stopped.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.nio.ByteBuffer;

public final class ByteBufferContinuation extends ContinuationImpl {
    public final BufferPool pool;
    public BufferPool savedPool;
    public ByteBuffer buffer;
    public int offset;
    public Object result;
    public int label;

    public ByteBufferContinuation(BufferPool pool, ContinuationImpl continuation2) {
        super(continuation2);
        this.pool = pool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label follows Kotlin's convention for telling the re-entered
        // transfer that this is a resumption, with this continuation carrying the saved state.
        this.label |= Integer.MIN_VALUE;
        return this.pool.transfer(null, 0, this);
    }
}
