/*
 * Runs one of several deferred actions picked by caseIndex, carrying its arguments in four untyped
 * Object slots. The first constructor fixes index 0 and stores an activity, a title, an exception
 * and extra text; run casts those slots back and shows a non-cancelable alert dialog built from
 * them. If building or showing the dialog throws, the failure is logged and a Toast is shown
 * instead.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.Toast;

import com.garmevel.MainActivity;

public final class DeferredTask implements Runnable {

    public final int caseIndex;
    public final Object receiver;
    public final Object payload;
    public final Object extra;
    public final Object cause;

    /**
     * The exception goes into cause and the trailing text into extra, which are the slots case 0
     * reads back.
     */
    public DeferredTask(MainActivity mainActivity, String str, Exception exc, String str2) {
        this.caseIndex = 0;
        this.receiver = mainActivity;
        this.payload = str;
        this.cause = exc;
        this.extra = str2;
    }

    /**
     * For index 0, receiver must be a MainActivity, payload and extra Strings, and cause an
     * Exception, or the casts in run throw ClassCastException.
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
            // Case 1 (a jupnp registry lambda) and the DNS lookup timeout wait in pending/unnamed/DeferredTask.java.
            case 0:
                MainActivity mainActivity = (MainActivity) receiver;
                String str = (String) payload;
                Exception exc = (Exception) cause;
                String str2 = (String) extra;
                String[] names = MainActivity.names;
                try {
                    // With an IOException whose message is "reset", the message reads
                    // "IOException: reset", a blank line, then str2.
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
                    AppLog.info("MainActivity", "Failed to show error dialog: " + e.getMessage());
                    // The flag value 1 is Toast.LENGTH_LONG.
                    Toast.makeText(mainActivity, str + ": " + exc.getMessage(), 1).show();
                    return;
                }
        }
    }
}
