package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The geocoding search: [first] the geocoding URL, [second] the name. */
class GeocodingSearch(
    private val first: Any?,
    private val second: Any?,
) : suspend () -> Any? {

    // 解析上游 results，只保留带有效经纬度的条目
    override suspend operator fun invoke(): Any? = run {
            val text = withContext(Dispatchers.IO) {
                UpstreamFetchTask(first as String, second as String).invoke()
            } ?: throw IllegalStateException("上游无响应")
            val results = WeatherService.json.parseToJsonElement(text).jsonObject["results"]
            val array = results?.jsonArray ?: JsonArray(emptyList())
            val list = ArrayList<Map<String, Any>>()
            for (element in array) {
                val obj = element as? JsonObject ?: continue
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
            ResponseFactory.toJsonElement(mapOf("results" to list, "total" to list.size))
    }

    /** JSON 原始值的文本内容；缺失或为 null 时返回空串 */
    private fun textOf(element: JsonElement?): String {
        if (element == null) return ""
        val primitive = element.jsonPrimitive
        return (if (primitive is JsonNull) null else primitive.content) ?: ""
    }
}
