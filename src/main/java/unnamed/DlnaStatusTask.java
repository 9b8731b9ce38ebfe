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
        DlnaService hotspotPrefs = (DlnaService) payload;
        // Only the exact string "true" enables it. A missing preference reads as null.
        boolean enabled2 = Intrinsics.areEqual(hotspotPrefs.settings.prefs.getString("dlna_enabled", null), "true");
        boolean running = hotspotPrefs.active.get();
        boolean hasClients = !hotspotPrefs.clients().isEmpty();
        List clientList = hotspotPrefs.clients();
        return new DlnaStatus(enabled2, running, hasClients, clientList);
    }
}
