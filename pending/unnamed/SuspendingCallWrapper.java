/*
 * Continuation that resumes BatteryReporter.report, keeping the delivered result.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingCallWrapper extends ContinuationImpl {

    public final BatteryReporter owner;
    public Object result;
    public int label;

    public SuspendingCallWrapper(BatteryReporter self, ContinuationImpl completion) {
        super(completion);
        this.owner = self;
    }

    @Override
    public final Object invokeSuspend(Object resultParam) {
        this.result = resultParam;
        // The sign bit marks this as a resumption of report.
        this.label |= Integer.MIN_VALUE;
        return this.owner.report(null, null, null, null, null, 0L, false, null, this);
    }
}
