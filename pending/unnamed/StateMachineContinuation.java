package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation frame that keeps the suspended locals of refresh between resumptions.
 */
public final class StateMachineContinuation extends ContinuationImpl {
    public boolean refreshFlag;
    public RefreshState state;
    public int index;
    public Object result;
    public int label;
    public final MediaIndexStore this$0;

    public StateMachineContinuation(MediaIndexStore mediaIndexStore, ContinuationImpl completion) {
        super(completion);
        this.this$0 = mediaIndexStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks a resumption. refresh is re-entered with false and
        // this frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.refresh(false, this);
    }
}
