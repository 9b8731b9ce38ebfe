package unnamed;

import java.util.concurrent.CancellationException;

public class CancellableCoroutine extends ChannelCoroutineBase implements ChannelScope {
    @Override
    public final boolean handleException(Throwable th) {
        // Reports the throwable through CoroutineSupport and returns true, marking it as handled.
        CoroutineSupport.handleUncaught(context, th);
        return true;
    }
    /**
     * A cause that is not a CancellationException is wrapped in one named after this class, with
     * the original kept as its cause. A null cause reaches the channel as null.
     */
    @Override
    public final void onCancelled(Throwable th) {
        CancellationException cause;
        CancellationException cancellationException;
        if (th != null) {
            if (!(th instanceof CancellationException)) {
                cancellationException = null;
            } else {
                cancellationException = (CancellationException) th;
            }
            if (cancellationException == null) {
                cause = TypeUtils2.cancellationException(getClass().getSimpleName().concat(" was cancelled"), th);
            } else {
                cause =  cancellationException;
            }
        } else {
            cause = null;
        }
        channel.cancel(cause);
    }
    public CancellableCoroutine(ParentContext coroutineContext, ChannelHandle channelHandle, boolean z, boolean z2) {
        super(coroutineContext, channelHandle, z, z2);
    }
}
