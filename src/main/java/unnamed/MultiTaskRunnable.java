/*
 * A Runnable whose three untyped operands mean different things depending on kind. Kind 1 installs
 * a package in a broadcast-receiver context: it calls installPackage, logs and publishes the
 * outcome message, and then finishes the receiver's PendingResult in a finally block, so the
 * broadcast is released even when installation throws.
 */
package unnamed;

import kotlin.Pair;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.garmevel.service.InstallReceiver;

public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object second;
    public final Object third;
    public final Object first;

    /**
     * Generic constructor that stores the operands in order as first, second and third for the
     * given kind.
     */
    public MultiTaskRunnable(int i, Object obj, Object obj2, Object obj3) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    /**
     * installReceiver is not stored; only context, the package string and pendingResult are kept.
     */
    public MultiTaskRunnable(Context context, String str, InstallReceiver installReceiver, BroadcastReceiver.PendingResult pendingResult) {
        this.kind = 1;
        this.first = context;
        this.second = str;
        this.third = pendingResult;
    }

    public final void run() {
        switch (this.kind) {
            // Kind 0 (an error reporter) and kind 2 and the rest (jupnp's GENA and registry calls) wait in
            // pending/unnamed/MultiTaskRunnable.java.
            case 1:
                Context context = (Context) this.first;
                String str = (String) this.second;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.third;
                try {
                    int initToken = InstallReceiver.initToken;
                    // installPackage returns a Pair of a success flag and a message; only the
                    // message is published, and the flag is only logged.
                    Pair c = FailCounterKt.installPackage(context, str);
                    boolean booleanValue = (Boolean) c.getFirst();
                    String str4 = (String) c.getSecond();
                    AppLog.info("InstallReceiver", "final result: success=" + booleanValue + " msg=" + str4);
                    InstallReceiver.publishResult(str4);
                } catch (Exception e2) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("install exception: ");
                    stringBuilder.append(e2.getClass().getSimpleName());
                    stringBuilder.append(": ");
                    stringBuilder.append(e2.getMessage());
                    AppLog.error("InstallReceiver", stringBuilder.toString(), e2);
                    // An exception is published as FAILED:exception: followed by its message,
                    // which may print as null.
                    InstallReceiver.publishResult("FAILED:exception:" + e2.getMessage());
                } finally {
                    // Errors from finish are swallowed, so cleanup never makes run throw.
                    try {
                        pendingResult.finish();
                    } catch (Exception e) {
                    }
                }
                return;
        }
    }
}
