/*
 * Suspension record for BackupConfigOwner.handleCall: when resumed it stores the result and
 * re-enters handleCall with itself, with no call argument.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import io.ktor.server.application.ApplicationCall;

public final class HandlerContinuation extends ContinuationImpl {
    public ApplicationCall call;
    public final BackupConfigOwner owner;
    public Object result;
    public int state;

    public HandlerContinuation(BackupConfigOwner owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        BackupConfigOwner owner = this.owner;
        // Sets the sign bit while keeping the label bits, marking a resumption, per Kotlin's
        // state-machine convention.
        this.state = Integer.MIN_VALUE | this.state;
        return BackupConfigOwner.handleCall(owner, null, this);
    }
}
