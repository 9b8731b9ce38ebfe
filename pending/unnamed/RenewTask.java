/*
 * Packs several no-argument callbacks into one Function0, choosing the behavior by kind and acting
 * on the receiver passed to the FunctionReferenceImpl constructor. Kind 0 renews a BackendService
 * wake lock, kind 1 forwards to ManagedConnection's closed handler, and every other kind returns a
 * fixed comma-separated list of numbers.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.Unit;
import android.os.PowerManager;

import com.garmevel.service.BackendService;

public final class RenewTask extends FunctionReferenceImpl implements Function0 {
    public final int kind;

    public RenewTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        PowerManager.WakeLock wakeLock;
        switch (this.kind) {
            case 0:
                BackendService client = (BackendService) this.receiver;
                String tag = client.tag;
                try {
                    wakeLock = client.wakeLock;
                    // Whether or not the lock is held, it is acquired with a 120000 ms
                    // (two-minute) timeout; only the not-held branch logs, because then the
                    // earlier timeout had already run out.
                    if (wakeLock != null) {
                        if (wakeLock.isHeld()) {
                            wakeLock.acquire(120000L);
                        } else {
                            wakeLock.acquire(120000L);
                            AppLog logger2 = AppLog.logger;
                            AppLog.info(tag, "WakeLock re-acquired after expiry");
                        }
                    }
                } catch (Exception e) {
                    AppLog logger = AppLog.logger;
                    AppLog.warn(tag, "WakeLock renew failed: " + e.getMessage());
                }
                return Unit.INSTANCE;
            case 1:
                ManagedConnection._access$onClosed((ManagedConnection) this.receiver);
                return Unit.INSTANCE;
            case 2:
                ConnectionSettings connectionSettings = (ConnectionSettings) this.receiver;
                ApConfig apConfig = connectionSettings.config;
                return "1,3,5,8,34,38,39,40,41";
            default:
                ConnectionSettings connectionSettings2 = (ConnectionSettings) this.receiver;
                ApConfig apConfig2 = connectionSettings2.config;
                return "1,5,8,28,41,78";
        }
    }
}
