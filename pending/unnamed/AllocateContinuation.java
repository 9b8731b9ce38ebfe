/*
 * Coroutine continuation for BufferPool.allocate. On resume it stores the result, sets the sign
 * bit of state and calls allocate again with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AllocateContinuation extends ContinuationImpl
{
    public BufferPool callee;
    public Object result;
    public int state;
    public final BufferPool owner;

    public AllocateContinuation(final BufferPool owner, final ContinuationImpl continuation2) {
        super(continuation2);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.allocate(0, null, this);
    }
}
