package unnamed;

import com.garmevel.core.scheduler.AutomationRuleSerializer;
import kotlinx.serialization.KSerializer;

public final class AutomationRuleCompanion {
    /** The single AutomationRule serializer instance. */
    public final KSerializer serializer() {
        return AutomationRuleSerializer.INSTANCE;
    }
}
