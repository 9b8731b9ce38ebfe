/*
 * Suspension state for PackageFreezer.D: it saves the resumed result, sets the label's sign bit,
 * and calls D again with itself to resume.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TaskContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final PackageFreezer owner;

    public TaskContinuation(PackageFreezer packageFreezer, ContinuationImpl completion) {
        super(completion);
        this.owner = packageFreezer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.D(null, this);
    }
}
