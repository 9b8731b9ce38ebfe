/*
 * Coroutine continuation that keeps a StringBuilder, a CoroutineScope4, and index and position
 * counters across suspensions; on resume it stores the result, sets label's high bit and re-enters
 * ForwardConfig.step with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StringBuilderContinuation extends ContinuationImpl {
    public StringBuilder builder;
    public CoroutineScope4 current;
    public int index;
    public int label;
    public int position;
    public Object result;
    public final ForwardConfig owner;

    public StringBuilderContinuation(ForwardConfig config, ContinuationImpl completion) {
        super(completion);
        owner = config;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.step(this);
    }
}
