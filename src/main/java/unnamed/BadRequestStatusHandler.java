/*
 * Answers a Ktor BadRequestException with a 400 BAD_REQUEST error that carries the exception's
 * message, as a suspend lambda of (call, cause). Each invoke builds a fresh instance holding that
 * call and cause, then runs its state machine. Label 0 sends the response, and a resume after
 * suspension finds label 1 and just returns Unit.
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
import io.ktor.server.plugins.BadRequestException;

/**
 * StatusPages handler for Ktor's BadRequestException (thrown by receiveJsonObject and the other
 * body readers): 400 BAD_REQUEST with the exception's message.
 */
public final class BadRequestStatusHandler extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public int label;
    public ApplicationCall call;
    public BadRequestException cause;

    public BadRequestStatusHandler(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object applicationCall, Object throwable, Object continuation) {
        // A new instance for each invocation means concurrent requests never share a call, a cause
        // or a label.
        BadRequestStatusHandler handler = new BadRequestStatusHandler(3, (Continuation) continuation);
        handler.call = (ApplicationCall) applicationCall;
        handler.cause = (BadRequestException) throwable;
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
        // This is set before the send, so a resume after suspension takes the label check above
        // and does not respond twice.
        this.label = 1;
        Object sent = RequestHelpers.INSTANCE.respondWithError(this.call, HttpStatusCode.Companion.getBadRequest(), "BAD_REQUEST", this.cause.getMessage(), MapsKt.emptyMap(), this);
        return sent == suspended ? suspended : Unit.INSTANCE;
    }
}
