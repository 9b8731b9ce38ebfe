/*
 * Keeps BufferPool.await's state across suspension in the spilled fields and label. invokeSuspend
 * records the resume result, sets label's top bit and re-enters await with this object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumableCall extends ContinuationImpl {
    public BufferPool spilledPool;
    public int spilledValue;
    public Object result;
    public int label;
    public final BufferPool owner;

    public ResumableCall(BufferPool bufferPool, ContinuationImpl continuation2) {
        super(continuation2);
        this.owner = bufferPool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.await(this);
    }
}
