package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.List;

public abstract class AlertTypes {
    /**
     * Fixed set of alert type keys, kept in the order listed.
     */
    public static final List ALERT_TYPES = CollectionsKt.listOf(new String[]{"temperature", "battery", "traffic", "signal", "connectivity", "traffic_limit", "device_online", "device_offline", "plan_expiry"});
}
