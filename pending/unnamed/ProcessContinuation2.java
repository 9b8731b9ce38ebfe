/*
 * Keeps the resume state of PermissionRoutes.disableAutoRevoke between suspensions: invokeSuspend
 * records the value delivered on resumption in result, flags label and calls disableAutoRevoke
 * again with this same object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation2 extends ContinuationImpl {
    public int label;
    public final PermissionRoutes owner;
    public Object result;

    public ProcessContinuation2(PermissionRoutes permissionRoutes, ContinuationImpl continuation2) {
        super(continuation2);
        this.owner = permissionRoutes;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit on label tells disableAutoRevoke it is resuming this continuation.
        return PermissionRoutes.disableAutoRevoke(this.owner, this);
    }
}
