package unnamed;

public final class OwnerContinuation3 extends Continuation2 {
    public int label;
    public final StorageService owner;
    public Object result;

    public OwnerContinuation3(StorageService storageService, Continuation2 continuation2) {
        super(continuation2);
        this.owner = storageService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks a resumption, so execute continues with this object
        // instead of creating a new one.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
