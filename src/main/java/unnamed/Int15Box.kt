package unnamed

import com.garmevel.core.scheduler.ExecutionLogSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** Lazy child serializers of AutomationRule by kind: 3 triggerParams and 4 params (string maps), 5 logs. */
class Int15Box(private val kind: Int) : () -> KSerializer<*> {
    override fun invoke(): KSerializer<*> = when (kind) {
        3, 4 -> MapSerializer(String.serializer(), String.serializer())
        else -> ListSerializer(ExecutionLogSerializer)
    }
}
