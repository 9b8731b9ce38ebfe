/*
 * Suspension state for DeviceCommandHelper.runProbe: it stores the resumed value and calls
 * runProbe again with itself, so execution continues from the saved label.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class RouteContinuation4 extends ContinuationImpl {
    public Object result;
    public Function1 state;
    public int label;
    public jd3 job;
    public final DeviceCommandHelper owner;

    public RouteContinuation4(DeviceCommandHelper deviceCommandHelper, ContinuationImpl completion) {
        super(completion);
        this.owner = deviceCommandHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the label as a resumption; the null arguments are passed
        // because the needed state lives in this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.runProbe(null, null, null, this);
    }
}
