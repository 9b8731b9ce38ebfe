package unnamed;

// The rest of DeferredTask: its constructors and the error dialog (case 0) are built in
// src/main/java/unnamed/DeferredTask.java; case 1 is jupnp's own lambda (RegistryImpl.a, kept inside the real
// library), the DNS lookup timeout waits for TimedDnsLookup and ResultFuture.

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.RegistryImpl;
import org.jupnp.registry.RegistryListener;

public final class DeferredTask implements Runnable {

    public final void run() {
        switch (index) {
            case 1:
                // Forwards all four fields unchanged to the registry's static handler.
                RegistryImpl.a((RegistryImpl) receiver, (RegistryListener) payload, (RemoteDevice) extra, (Exception) cause);
                return;
            default:
                TimedDnsLookup resolver = (TimedDnsLookup) receiver;
                AtomicBoolean atomicBoolean = (AtomicBoolean) payload;
                ResultFuture future = (ResultFuture) extra;
                Thread thread = (Thread) cause;
                // The flag lets only one side win: if the lookup already set it, the timeout does
                // nothing.
                if (atomicBoolean.compareAndSet(false, true)) {
                    // The future is failed before the lookup thread is interrupted.
                    future.fail(new TimeoutException("DNS timeout " + resolver.timeoutMs + " ms"));
                    thread.interrupt();
                    return;
                }
                return;

        }
    }
}
