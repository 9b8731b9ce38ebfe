/*
 * Runs one suspend body chosen by kind, casting first and second to whatever that branch expects.
 * A mismatched pairing fails with ClassCastException. Kinds 0 and 1 return null unless their
 * settings are on, kind 0 fetching results and kind 1 reading the network client's latest value.
 * Kind 2 runs a block inside a database connection and kind 3 sends a form. Every other kind
 * fetches upstream text and keeps only the result entries with coordinates.
 */
package unnamed

import androidx.room.RoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** 按 kind 分派的挂起任务：带两个捕获对象，invoke 为实际挂起体。 */
class SuspendTask(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : suspend () -> Any? {

    override suspend operator fun invoke(): Any? = when (kind) {

        // Fetch runs when either bills or schedule is enabled, and null is returned only when both
        // are off.
        0 -> {
            val app = first as AppConfig
            val bills = settingsOf(app).billsEnabled
            val schedule = scheduleOf(app).enabled
            if (bills || schedule) {
                (second as AsyncResultService).fetch()
            } else null
        }

        1 -> {
            val app = first as AppConfig
            if (settingsOf(app).syncEnabled) {
                val client = ((second as ServiceBundle).registry.network as NetworkServiceProxy)
                    .client as NetworkClient
                // Yields null when latest() has no value.
                client.api.latest()?.value
            } else null
        }

        2 -> {
            val db = first as RoomDatabase
            // The false argument asks Room's useConnection for a connection that is not read-only,
            // and the block's result is returned as is.
            val block = second as suspend () -> Any?
            db.useConnection(false) { block() }
        }

        3 -> GoformClient2.sendForm(first as GoformClient2, second as Map<*, *>)

        // 解析上游 results，只保留带有效经纬度的条目
        else -> {
            // A null upstream response throws, so callers never get a partial result here.
            val text = withContext(Dispatchers.IO) {
                UpstreamFetchTask(first as String, second as String).invoke()
            } ?: throw IllegalStateException("上游无响应")
            // Text that is not a JSON object makes this throw. A missing results key falls back to
            // an empty array.
            val results = WeatherService.json.parseToJsonElement(text).jsonObject["results"]
            val array = results?.jsonArray ?: JsonArray(emptyList())
            val list = ArrayList<Map<String, Any>>()
            for (element in array) {
                val obj = element as? JsonObject ?: continue
                // Entries without a parseable latitude or longitude are skipped. For example
                // "12.5" is kept, while an absent field or "abc" drops the entry.
                val latitude = obj["latitude"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: continue
                val longitude = obj["longitude"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: continue
                list.add(
                    mapOf(
                        "name" to textOf(obj["name"]),
                        "latitude" to latitude,
                        "longitude" to longitude,
                        "country" to textOf(obj["country"]),
                        "admin1" to textOf(obj["admin1"]),
                        "timezone" to textOf(obj["timezone"]),
                    )
                )
            }
            // Total counts only kept entries, so 5 upstream results with 2 lacking coordinates
            // give total 3.
            ResponseFactory.toJsonElement(mapOf("results" to list, "total" to list.size))
        }
    }

    /** JSON 原始值的文本内容；缺失或为 null 时返回空串 */
    private fun textOf(element: JsonElement?): String {
        if (element == null) return ""
        val primitive = element.jsonPrimitive
        return (if (primitive is JsonNull) null else primitive.content) ?: ""
    }
}
