/*
 * Carries the saved locals and resume value of a suspended Aria2Client.execute call; each
 * resumption stores the value and re-enters execute with this same object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateMachineContinuation2 extends ContinuationImpl {
    public long savedCount;
    public int savedIndex;
    public long savedTimestamp;
    public final Aria2Client owner;
    public Object result;
    public int stateBits;

    public StateMachineContinuation2(Aria2Client client, ContinuationImpl continuation) {
        super(continuation);
        this.owner = client;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of stateBits and leaves the lower bits intact.
        this.stateBits |= Integer.MIN_VALUE;
        return Aria2Client.execute(this.owner, this);
    }
}
