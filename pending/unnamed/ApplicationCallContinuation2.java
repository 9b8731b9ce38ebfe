/*
 * Saved state for a suspended PairingController.handleCall: the public fields keep the call,
 * route, parameters, body and path while the coroutine is suspended. On resumption, invokeSuspend
 * stores the incoming result and then re-enters handleCall with this same frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import io.ktor.server.application.ApplicationCall;

public final class ApplicationCallContinuation2 extends ContinuationImpl {
    public Object result;

    public int label;

    public final PairingController owner;

    public ApplicationCall call;

    public String route;

    public ParameterValues parameters;

    public String body;

    public String requestPath;

    public ApplicationCallContinuation2(PairingController type, ContinuationImpl continuation) {
        super(continuation);
        this.owner = type;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks this entry as a resumption; handleCall gets null for
        // its call argument and is given this frame.
        this.label |= Integer.MIN_VALUE;
        return PairingController.handleCall(this.owner, null, this);
    }
}
