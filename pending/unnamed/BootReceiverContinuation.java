/*
 * Coroutine continuation for BootReceiver.handleBoot that keeps a Context, an action string and
 * several integer counters across suspensions. On resume it records the result, sets the sign bit
 * of state and re-enters handleBoot with a null Context and itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import android.content.Context;

import com.garmevel.service.BootReceiver;

public final class BootReceiverContinuation extends ContinuationImpl
{
    public Context context;
    public String action;
    public int count;
    public int retries;
    public int attempt;
    public int index;
    public Object result;
    public int state;
    public final BootReceiver receiver;

    public BootReceiverContinuation(final BootReceiver receiver, final ContinuationImpl continuation2) {
        super(continuation2);
        this.receiver = receiver;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return BootReceiver.handleBoot(this.receiver, (Context)null, this);
    }
}
