/*
 * Holds the state of a suspended ProcessService.process call (request, pending step, handle,
 * result and label) and re-enters process when resumed.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CoroutineContinuation extends ContinuationImpl {
    public ByteReader req;
    public PendingStep nextCont;
    public ProcessHandle handle;
    public Object result;
    public int label;
    public final ProcessService owner;

    public CoroutineContinuation(ProcessService processService, ContinuationImpl continuation) {
        super(continuation);
        this.owner = processService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, keeping its lower bits, before re-entering process.
        this.label |= Integer.MIN_VALUE;
        return ProcessService.process(this.owner, null, this);
    }
}
