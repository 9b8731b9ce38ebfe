/*
 * Continuation that settles a race between resuming and suspending through one atomic decision
 * field. A resume seen while the decision is 0 swaps it to 2 and returns. A resume after decision
 * 1 sends the result to the intercepted completion. Any other decision throws.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class SafeResumeContinuation
extends DirectResumeContinuation {
    public static final AtomicIntegerFieldUpdater DECISION_UPDATER = AtomicIntegerFieldUpdater.newUpdater(SafeResumeContinuation.class, "_decision$volatile");
    // Accessed by name through DECISION_UPDATER.
    private volatile int _decision$volatile;

    public SafeResumeContinuation(Continuation continuation, CoroutineContext coroutineContext) {
        super(continuation, coroutineContext);
    }

    @Override
    public final void dispatchResume(Object object) {
        // Dispatching resumes directly, so both entry points share the decision check.
        this.resumeDirect(object);
    }

    @Override
    public final void resumeDirect(Object object) {
        AtomicIntegerFieldUpdater updater;
        do {
            updater = DECISION_UPDATER;
            int decision = updater.get(this);
            // The read and the compare-and-set can be split by another thread changing the field,
            // so the loop rereads until the swap from 0 to 2 succeeds or a decision is seen.
            if (decision != 0) {
                if (decision == 1) {
                    Continuation continuation = ContinuationIntercepts.intercept(this.completion);
                    n30.V(TypeUtils2.toState(object), continuation);
                    return;
                }
                // Any decision other than 0 or 1, such as a second resume after 2, ends here.
                ExceptionThrowers.throwIllegalState("Already resumed");
                return;
            }
        } while (!updater.compareAndSet(this, 0, 2));
    }
}
