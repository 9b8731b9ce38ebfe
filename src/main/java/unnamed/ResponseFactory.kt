package unnamed

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializerOrNull

/** Turns the values that handlers build (maps, lists, numbers, strings, ...) into the JSON they respond with. */
object ResponseFactory {
    /** Encodes defaults, as the server's own JSON (ServerSetup's content negotiation) does. */
    private val json = Json { encodeDefaults = true }

    @JvmStatic
    fun toJsonElement(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJsonElement(v) })
        is Iterable<*> -> JsonArray(value.map(::toJsonElement))
        is Array<*> -> JsonArray(value.map(::toJsonElement))
        is IntArray -> JsonArray(value.map(::JsonPrimitive))
        is LongArray -> JsonArray(value.map(::JsonPrimitive))
        is DoubleArray -> JsonArray(value.map(::JsonPrimitive))
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Enum<*> -> JsonPrimitive(value.name)
        else -> serializable(value) ?: JsonPrimitive(value.toString())
    }

    /** A @Serializable value (a database row, a model) as the JSON its serializer writes; null for other values. */
    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    private fun serializable(value: Any): JsonElement? =
        (value::class.serializerOrNull() as KSerializer<Any>?)?.let { json.encodeToJsonElement(it, value) }

    /** The error body that respondWithError sends. */
    @JvmStatic
    fun create(code: String, message: String, details: Map<String, Any?>): JsonObject =
        toJsonElement(mapOf("code" to code, "message" to message, "details" to details)) as JsonObject
}
