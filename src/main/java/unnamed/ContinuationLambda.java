/*
 * A coroutine body that, for every kind, rethrows a failed resume result and otherwise returns
 * target.listPermissionStatuses(). create copies kind and target into a fresh instance tied to the
 * new continuation, and invoke runs that copy's invokeSuspend with Unit, so each call starts from
 * its own state object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;

public final class ContinuationLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final PermissionRoutes target;

    public ContinuationLambda(PermissionRoutes permissionRoutes, Continuation continuation, int index) {
        super(2, continuation);
        this.kind = index;
        this.target = permissionRoutes;
    }

    /**
     * obj is ignored; only the continuation and the existing target are carried into the new
     * instance.
     */
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new ContinuationLambda(target, continuation, 0);
            case 1:
                return new ContinuationLambda(target, continuation, 1);
            default:
                return new ContinuationLambda(target, continuation, 2);
        }
    }

    public final Object invoke(Object obj, Object firstObj) {
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) firstObj;
        switch (kind) {
            case 0:
                // The scope is used only to call create, and all three kinds take the same path.
                return ((ContinuationLambda) create(scope, continuation)).invokeSuspend(unit);
            case 1:
                return ((ContinuationLambda) create(scope, continuation)).invokeSuspend(unit);
            default:
                return ((ContinuationLambda) create(scope, continuation)).invokeSuspend(unit);
        }
    }

    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                // throwOnFailure rethrows when obj holds a failure, so a failed resume never
                // reaches the status call.
                ResultKt.throwOnFailure(obj);
                return target.listPermissionStatuses();
            case 1:
                ResultKt.throwOnFailure(obj);
                return target.listPermissionStatuses();
            default:
                ResultKt.throwOnFailure(obj);
                return target.listPermissionStatuses();
        }
    }
}
