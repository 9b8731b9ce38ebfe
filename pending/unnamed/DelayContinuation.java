/*
 * Coroutine continuation that saves the resume result, sets label's high bit to mark a resumption,
 * and re-enters DelayProvider.delay with 0L and itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelayContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final DelayProvider owner;

    public DelayContinuation(DelayProvider provider, ContinuationImpl completion) {
        super(completion);
        this.owner = provider;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.delay(0L, this);
    }
}
