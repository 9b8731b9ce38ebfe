/*
 * Coroutine continuation for BufferPool.awaitBuffer, with fields for a BufferPool and a
 * PooledBuffer. On resume it records the result, sets the sign bit of state and re-enters
 * awaitBuffer with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AwaitBufferContinuation extends ContinuationImpl
{
    public AwaitBufferContinuation(final BufferPool owner, final ContinuationImpl continuation2) {
        super(continuation2);
        this.owner = owner;
    }

    public BufferPool callee;
    public PooledBuffer session;
    public Object result;
    public int state;
    public final BufferPool owner;

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.awaitBuffer(null, this);
    }
}
