/*
 * Continuation for a suspended PackageFreezer.freeze call: on resume it stores the result, sets
 * the sign bit of label and calls freeze again with itself, so freeze continues from the saved
 * state.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelegatingContinuation2
extends ContinuationImpl {
    public Object result;
    public int label;
    public final PackageFreezer owner;

    public DelegatingContinuation2(PackageFreezer packageFreezer, ContinuationImpl continuation2) {
        super(continuation2);
        this.owner = packageFreezer;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= Integer.MIN_VALUE;
        return this.owner.freeze(null, this);
    }
}
