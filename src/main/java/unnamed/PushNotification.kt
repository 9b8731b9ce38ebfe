@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.garmevel.util.`PushNotification$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * A notification pushed to clients; type, level, title and message are required.
 */
@Serializable(with = `PushNotification$$serializer`::class)
data class PushNotification(
    val type: String,
    val level: String,
    val title: String,
    val message: String,
    val timestamp: Long = System.currentTimeMillis(),
    val extra: Map<String, String> = emptyMap()
) {
    /** Decoding constructor: seen has bit n set for each element n read (type 0 ... extra 5). */
    constructor(seen: Int, type: String?, level: String?, title: String?, message: String?, timestamp: Long, extra: Map<String, String>?) : this(
        type.orEmpty(),
        level.orEmpty(),
        title.orEmpty(),
        message.orEmpty(),
        if (seen and 0x10 != 0) timestamp else System.currentTimeMillis(),
        extra ?: emptyMap()
    ) {
        if (seen and 0xF != 0xF) throwMissingFieldException(seen, 0xF, `PushNotification$$serializer`.descriptor)
    }

    companion object {
        /** Element serializers in element order, created on first use. */
        @Suppress("UNCHECKED_CAST")
        val lazySerializers: Array<Lazy<KSerializer<Any?>>> = arrayOf(
            lazy { String.serializer() },
            lazy { String.serializer() },
            lazy { String.serializer() },
            lazy { String.serializer() },
            lazy { Long.serializer() },
            lazy { MapSerializer(String.serializer(), String.serializer()) }
        ) as Array<Lazy<KSerializer<Any?>>>
    }
}
