/*
 * Coroutine continuation that keeps an iterator and index across suspensions; on resume it stores
 * the result, sets label's high bit and re-enters AsyncResultService.collect with null and itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.util.Iterator;

public final class IteratorContinuation extends ContinuationImpl {
    public Iterator iterator;
    public int index;
    public int label;
    public Object result;
    public final AsyncResultService owner;

    public IteratorContinuation(AsyncResultService fetcher, ContinuationImpl completion) {
        super(completion);
        this.owner = fetcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.collect(null, this);
    }
}
