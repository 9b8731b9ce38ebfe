/*
 * Holds the suspended state of a ProcessOutput.resume call: its step label, the last result and
 * two saved strings.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeState extends ContinuationImpl {
    public int label;
    public Object result;
    public String firstSaved;
    public String secondSaved;
    public final ProcessOutput owner;

    public ResumeState(ProcessOutput owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the label, so resume can tell it is being re-entered with
        // this state rather than called fresh.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resume(null, this);
    }
}
