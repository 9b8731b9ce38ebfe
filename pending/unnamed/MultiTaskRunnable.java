package unnamed;

// The rest of MultiTaskRunnable: its constructors and the install task (kind 1) are built in
// src/main/java/unnamed/MultiTaskRunnable.java; kind 0 waits for ErrorReporter and ErrorContext, kind 2 and
// the rest are jupnp's own lambdas (ReceivingEvent.a, RegistryImpl.b), which the real library keeps inside.

import org.jupnp.model.gena.RemoteGENASubscription;
import org.jupnp.model.message.gena.IncomingEventRequestMessage;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.protocol.sync.ReceivingEvent;
import org.jupnp.registry.RegistryImpl;
import org.jupnp.registry.RegistryListener;

public final class MultiTaskRunnable implements Runnable {

    public final void run() {
        switch (this.kind) {
            case 0:
                ((ErrorReporter) this.first).report((ErrorContext) this.second, (Throwable) this.third);
                return;
            case 2:
                ReceivingEvent.a((ReceivingEvent) this.first, (RemoteGENASubscription) this.second, (IncomingEventRequestMessage) this.third);
                return;
            // Any kind other than 0, 1 or 2 lands here.
            default:
                RegistryImpl.b((RegistryImpl) this.first, (RegistryListener) this.second, (RemoteDevice) this.third);
                return;
        }
    }
}
