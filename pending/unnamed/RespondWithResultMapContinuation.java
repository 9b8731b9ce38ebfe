/*
 * Resume point for the suspending respondWithResultMap of WifiConfigRoutes. It holds that
 * function's saved locals and step counter between suspensions.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import io.ktor.server.application.ApplicationCall;

public final class RespondWithResultMapContinuation extends ContinuationImpl {
    public ApplicationCall call;
    public boolean flag;
    public Object result;
    public int label;
    public final WifiConfigRoutes routes;

    public RespondWithResultMapContinuation(WifiConfigRoutes routes, ContinuationImpl continuation) {
        super(continuation);
        this.routes = routes;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label tells respondWithResultMap that it is being resumed
        // through this continuation rather than called afresh.
        this.label |= Integer.MIN_VALUE;
        return WifiConfigRoutes.respondWithResultMap(this.routes, null, false, this);
    }
}
