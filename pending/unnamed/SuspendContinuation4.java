/*
 * Saves the state of ActionQueue.runSuspended between suspensions; on resumption it stores the
 * result, marks label and calls that method again with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// ActionQueue.runSuspended 的续体
public final class SuspendContinuation4 extends ContinuationImpl {

    public final ActionQueue owner;

    public Object result;

    public int label;

    public SuspendLock sourceState;

    public int index;

    public int count;

    /**
     * The second argument is passed to super as the completion, the continuation resumed once
     * runSuspended finishes.
     */
    public SuspendContinuation4(ActionQueue owner, ContinuationImpl actionQueue) {
        super(actionQueue);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;

        // 置 label 最高位，标记为恢复调用
        label = (1 << 31) | label;

        return this.owner.runSuspended(this);
    }
}
