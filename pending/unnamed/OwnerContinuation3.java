package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerContinuation3 extends ContinuationImpl {
    public int label;
    public final StorageService owner;
    public Object result;

    public OwnerContinuation3(StorageService storageService, ContinuationImpl continuation2) {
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
