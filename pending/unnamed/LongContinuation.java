/*
 * On resume, saves the result, sets the label's sign bit to mark a resumption and calls
 * TimerSource.measure again with null, 0 and this object. The tag, start and end fields carry its
 * locals across the suspension.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link TimerSource#measure}. */
public final class LongContinuation extends ContinuationImpl {
    public long start;
    public long end;
    public String tag;
    public Object result;
    public int label;
    public final TimerSource owner;

    public LongContinuation(TimerSource timerSource, ContinuationImpl continuation) {
        super(continuation);
        this.owner = timerSource;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.measure(null, 0L, this);
    }
}
