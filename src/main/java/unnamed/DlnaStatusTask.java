package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * The DLNA status from the dlna_enabled setting and the service's state: DispatchCallable's selector 8.
 */
public final class DlnaStatusTask implements Function0 {
    public final Object payload;

    public DlnaStatusTask(Object payload) {
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Object payload = this.payload;
        DlnaService dlna = (DlnaService) payload;
        // Only the exact string "true" enables it. A missing preference reads as null.
        boolean enabled2 = Intrinsics.areEqual(dlna.settings.prefs.getString("dlna_enabled", null), "true");
        boolean running = dlna.active.get();
        boolean hasClients = !dlna.clients().isEmpty();
        List clientList = dlna.clients();
        return new DlnaStatus(enabled2, running, hasClients, clientList);
    }
}
