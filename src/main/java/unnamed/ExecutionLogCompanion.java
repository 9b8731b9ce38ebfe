package unnamed;

import com.garmevel.core.scheduler.ExecutionLogSerializer;
import kotlinx.serialization.KSerializer;

public final class ExecutionLogCompanion {
    /**
     * Always returns the single ExecutionLog serializer instance.
     */
    public final KSerializer serializer() {
        return ExecutionLogSerializer.INSTANCE;
    }
}
