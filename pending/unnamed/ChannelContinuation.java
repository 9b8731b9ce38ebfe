/*
 * Resumption frame for MirrorPolicy.process: on resume it stores the result, sets the sign bit of
 * state so that process recognises this frame, and calls process again with null and itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChannelContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final MirrorPolicy this$0;

    public ChannelContinuation(MirrorPolicy mirrorPolicy, ContinuationImpl continuation2) {
        super(continuation2);
        this.this$0 = mirrorPolicy;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.this$0.process(null, this);
    }
}
