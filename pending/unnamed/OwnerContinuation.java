/*
 * On resume, records the result, sets the label's sign bit to mark a resumption and re-enters
 * SuspendOwner.resumeLoop with false, null and this object. The other fields carry resumeLoop's
 * flag, values, channel, pending call, buffer and stream between suspension points.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link SuspendOwner#resumeLoop}. */
public final class OwnerContinuation extends ContinuationImpl {
    public boolean isFirst;
    public Object lastValue;
    public Object snapshot;
    public ObjectHolder channel;
    public CallState pending;
    public ObjectHolder buffer;
    public PlatformHelper stream;
    public Object rawResult;
    public int label;
    public final SuspendOwner owner;

    public OwnerContinuation(SuspendOwner owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.rawResult = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.resumeLoop(false, null, this);
    }
}
