/*
 * A StatusPages handler in suspend-lambda form. invoke copies the call and the exception into a
 * fresh instance and runs invokeSuspend, which writes one error response through
 * RequestHelpers.respondWithError with empty details.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import io.ktor.http.HttpStatusCode;
import io.ktor.server.application.ApplicationCall;

/**
 * StatusPages exception handlers picked by kind (LambdaDispatcher kind 17 registers them): kind 4
 * answers a ValidationException2 with 400 BAD_REQUEST, kind 5 a DeviceException with 503
 * UNAVAILABLE; the exception's message is the error message.
 */
public final class ServiceExceptionHandler extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    /**
     * Any kind other than 4 takes the 503 branch.
     */
    public final int kind;
    /**
     * Set to 1 before the write, so a resume after suspension returns at once.
     */
    public int label;
    public ApplicationCall call;
    public Throwable cause;

    public ServiceExceptionHandler(int arity, Continuation continuation, int kind) {
        super(arity, continuation);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object applicationCall, Object throwable, Object continuation) {
        // The registered instance acts as a template; making a copy per failure keeps concurrent
        // calls from sharing the call and cause fields.
        ServiceExceptionHandler handler = new ServiceExceptionHandler(3, (Continuation) continuation, this.kind);
        handler.call = (ApplicationCall) applicationCall;
        handler.cause = (Throwable) throwable;
        return handler.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        if (this.label != 0) {
            // Resumed after the response was written.
            return Unit.INSTANCE;
        }
        this.label = 1;
        Object sent;
        if (this.kind == 4) {
            sent = RequestHelpers.INSTANCE.respondWithError(this.call, HttpStatusCode.Companion.getBadRequest(), "BAD_REQUEST", this.cause.getMessage(), MapsKt.emptyMap(), this);
        } else {
            sent = RequestHelpers.INSTANCE.respondWithError(this.call, HttpStatusCode.Companion.getServiceUnavailable(), "UNAVAILABLE", this.cause.getMessage(), MapsKt.emptyMap(), this);
        }
        // This handler is the continuation, so returning the suspension marker lets
        // respondWithError resume it later with label 1.
        return sent == suspended ? suspended : Unit.INSTANCE;
    }
}
