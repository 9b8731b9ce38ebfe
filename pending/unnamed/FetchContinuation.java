/*
 * Coroutine continuation that saves the resume result, sets label's high bit to mark a resumption,
 * and re-enters SessionFetcher.fetch with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final SessionFetcher owner;

    public FetchContinuation(SessionFetcher fetcher, ContinuationImpl completion) {
        super(completion);
        this.owner = fetcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.fetch(this);
    }
}
