/*
 * Keeps the locals progress, index and entry of a suspended call to the owner's static process
 * method; on resume it stores the result, sets the sign bit of label and re-enters process with
 * itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.Pair;

public final class SuspendStateContinuation extends ContinuationImpl {
    public float progress;
    public int index;
    public Pair entry;
    public Object result;
    public int label;
    public final Aria2Manager owner;

    public SuspendStateContinuation(Aria2Manager aria2Manager, ContinuationImpl continuation2) {
        super(continuation2);
        this.owner = aria2Manager;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= Integer.MIN_VALUE;
        return Aria2Manager.process(this.owner, this);
    }
}
