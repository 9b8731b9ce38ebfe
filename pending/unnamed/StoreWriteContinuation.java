/*
 * Serves as the continuation for BufferPool.write. It stores the pool, the resume value, the label
 * and fields carried between calls, and on resumption it calls write again with null, 0, 0 and
 * itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StoreWriteContinuation extends ContinuationImpl {

    public final BufferPool store;
    public BufferPool repository;
    public byte[] buffer;
    public int position;
    public int offset;
    public int remaining;
    public Object result;
    public int label;

    public StoreWriteContinuation(BufferPool bufferPool, ContinuationImpl continuation) {
        super(continuation);
        this.store = bufferPool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return store.write(null, 0, 0, this);
    }

}
