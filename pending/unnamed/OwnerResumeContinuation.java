/*
 * Coroutine continuation that saves the resume result, sets label's high bit to mark a resumption,
 * and re-enters GoformClient2.resume with null and itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerResumeContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final GoformClient2 owner;

    public OwnerResumeContinuation(GoformClient2 client, ContinuationImpl completion) {
        super(completion);
        owner = client;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.resume(null, this);
    }
}
