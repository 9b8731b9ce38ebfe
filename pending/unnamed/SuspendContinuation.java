package unnamed;

public final class SuspendContinuation extends Continuation2 {
    public SuspendState continuation;
    public Object result;
    public int label;
    public final DataScheduler owner;

    public SuspendContinuation(DataScheduler ds3, Continuation2 x5) {
        super(x5);
        this.owner = ds3;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this call as a resumption for collectMemory and leaves the lower
        // state bits intact.
        this.label |= 0x80000000;
        return DataScheduler.collectMemory(this.owner, this);
    }
}
