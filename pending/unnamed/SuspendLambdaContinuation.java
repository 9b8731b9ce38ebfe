/*
 * Continuation for DashboardDataProvider.fetchLanSettings. It keeps the state machine's label, the
 * spilled values and the last result between suspensions, and resuming re-enters that method with
 * this same object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendLambdaContinuation extends ContinuationImpl {
    public SpilledState savedState;
    public SpilledValue savedValue;
    public int label;
    public final DashboardDataProvider owner;
    public Object result;

    public SuspendLambdaContinuation(DashboardDataProvider dashboardDataProvider, ContinuationImpl continuation2) {
        super(continuation2);
        this.owner = dashboardDataProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the continuation as resumed before re-entering the suspending call
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchLanSettings(this);
    }
}
