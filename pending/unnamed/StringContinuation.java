/*
 * On resume, stores the result, sets the label's sign bit to mark a resumption and calls
 * ProcessOutput.readOutput with null, 0 and this object. The value, name, listener and count
 * fields hold readOutput's locals while it is suspended.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link ProcessOutput#readOutput}. */
public final class StringContinuation extends ContinuationImpl {
    public String value;
    public String name;
    public BuildInfo listener;
    public int count;
    public Object result;
    public int label;
    public final ProcessOutput owner;

    public StringContinuation(ProcessOutput processOutput, ContinuationImpl continuation) {
        super(continuation);
        this.owner = processOutput;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.readOutput(null, 0, this);
    }
}
