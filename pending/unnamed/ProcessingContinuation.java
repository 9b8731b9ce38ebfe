/*
 * Resumption frame for MediaIndexStore.getOrRefresh, with an IndexEntry and an int field;
 * invokeSuspend stores the result and calls getOrRefresh again with only this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessingContinuation extends ContinuationImpl {
    public IndexEntry L$0;
    public int I$0;
    public Object result;
    public int state;
    public final MediaIndexStore this$0;

    public ProcessingContinuation(MediaIndexStore mediaIndexStore, ContinuationImpl continuation2) {
        super(continuation2);
        this.this$0 = mediaIndexStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit lets getOrRefresh reuse this frame.
        this.state |= Integer.MIN_VALUE;
        return this.this$0.getOrRefresh(this);
    }
}
