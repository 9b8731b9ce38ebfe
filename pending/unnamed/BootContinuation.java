/*
 * Continuation frame for the suspending BootReceiver.bootAsync call. It keeps the receiver, a
 * File, the last result and the label across a suspension, and resuming calls bootAsync again with
 * this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.garmevel.service.BootReceiver;

import java.io.File;

public final class BootContinuation extends ContinuationImpl {
    public final BootReceiver receiver;
    public File file;
    public Object result;
    public int label;

    public BootContinuation(BootReceiver bootReceiver, ContinuationImpl continuation) {
        super(continuation);
        this.receiver = bootReceiver;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return BootReceiver.bootAsync(this.receiver, null, this);
    }
}
