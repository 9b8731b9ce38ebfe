/*
 * Runnable that holds four untyped values plus an index, and run() picks one of three actions from
 * that index: show an error dialog on the activity, pass the values on to a registry helper, or
 * fail a pending DNS lookup on timeout. The casts in run() fix which runtime types each case
 * needs.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.Toast;

import com.garmevel.MainActivity;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.RegistryImpl;
import org.jupnp.registry.RegistryListener;

public final class DeferredTask implements Runnable {

    public final int caseIndex;
    public final Object receiver;
    public final Object payload;
    public final Object extra;
    public final Object cause;

    /**
     * Builds the index-0 variant. The title goes into payload, the exception into cause and the
     * detail text into extra, which is not the order of the general constructor's parameters.
     */
    public DeferredTask(MainActivity mainActivity, String str, Exception exc, String str2) {
        this.caseIndex = 0;
        this.receiver = mainActivity;
        this.payload = str;
        this.cause = exc;
        this.extra = str2;
    }

    /**
     * Any index other than 0 or 1 selects the DNS-timeout case. Arguments whose types do not match
     * that case's casts make run() throw ClassCastException.
     */
    public DeferredTask(Object receiver, Object payload, Object extra, Object cause, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.payload = payload;
        this.extra = extra;
        this.cause = cause;
    }

    public final void run() {
        int index = this.caseIndex;
        Object cause = this.cause;
        Object extra = this.extra;
        Object payload = this.payload;
        Object receiver = this.receiver;
        // The task kind is chosen by the constructor's index
        switch (index) {
            case 0:
                MainActivity mainActivity = (MainActivity) receiver;
                String str = (String) payload;
                Exception exc = (Exception) cause;
                String str2 = (String) extra;
                String[] names = MainActivity.names;
                try {
                    // The message reads "SimpleName: message", then a blank line, then the detail,
                    // e.g. "IOException: closed\n\nretrying". Because the dialog cannot be
                    // cancelled, the user must press its one button.
                    AlertDialog.Builder positiveButton = new AlertDialog.Builder(mainActivity)
                            .setTitle(str)
                            .setMessage(
                                    exc.getClass().getSimpleName() + ": " +
                                    exc.getMessage() +
                                    "\n\n" +
                                    str2
                            )
                            .setPositiveButton("\u786e\u5b9a", new ConfirmClickListener());
                    positiveButton.setCancelable(false).show();
                    return;
                } catch (Exception e) {
                    // If building or showing the dialog throws, the failure is logged and a long
                    // toast with the title and the exception message is shown instead.
                    AppLog logger = AppLog.logger;
                    AppLog.info("MainActivity", "Failed to show error dialog: " + e.getMessage());
                    Toast.makeText(mainActivity, str + ": " + exc.getMessage(), 1).show();
                    return;
                }

            case 1:
                RegistryImpl.a((RegistryImpl) receiver, (RegistryListener) payload, (RemoteDevice) extra, (Exception) cause);
                return;
            default:
                TimedDnsLookup resolver = (TimedDnsLookup) receiver;
                AtomicBoolean atomicBoolean = (AtomicBoolean) payload;
                ResultFuture future = (ResultFuture) extra;
                Thread thread = (Thread) cause;
                // The shared flag lets only one party act. If someone else already set it, this
                // task does nothing. Otherwise the future is failed first and only then is the
                // lookup thread interrupted.
                if (atomicBoolean.compareAndSet(false, true)) {
                    future.fail(new TimeoutException("DNS timeout " + resolver.timeoutMs + " ms"));
                    thread.interrupt();
                    return;
                }
                return;

        }
    }
}
