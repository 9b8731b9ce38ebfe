package unnamed;

public final class WorkerExecuteContinuation extends Continuation2 {
    public Object result;

    public int label;

    public final WorkerTask owner;

    public WorkerExecuteContinuation(WorkerTask owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label marks this call as a resumption for execute.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
