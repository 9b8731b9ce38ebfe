package unnamed

import android.content.SharedPreferences
import com.garmevel.api.routes.PoetryConfig
import com.garmevel.api.routes.PoetryConfigSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/** A poem as the poetry API gives it (content, origin, author, ...). */
typealias PoetryPayload = JsonObject

/**
 * The service behind the /api/poetry routes; the group's handlers take it. The poetry API is the setting
 * poetry_api_url; its answers are cached in [networkCache].
 */
class PoetryService(val sharedPrefs: SharedPreferences, val networkCache: ResponseCache) {

    /** One poem from the poetry API; IllegalStateException when it gives none. */
    suspend fun fetchDirect(): PoetryPayload {
        val url = sharedPrefs.getString("poetry_api_url", "").orEmpty()
        val text = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { WeatherFetch.fetchUrl(url) }
            ?: throw IllegalStateException("上游无响应")
        val obj = Json.parseToJsonElement(text).jsonObject
        val content = (obj["content"] as? JsonPrimitive)?.content ?: throw IllegalStateException("上游缺少 content")
        return JsonObject(mapOf("content" to JsonPrimitive(content),
            "origin" to (obj["origin"] ?: JsonPrimitive("")), "author" to (obj["author"] ?: JsonPrimitive(""))))
    }
}

/** The stored poetry_config, or the defaults when none (or none readable) is stored. */
fun readPoetryConfig(service: PoetryService): PoetryConfig =
    service.sharedPrefs.getString("poetry_config", null)
        ?.let { runCatching { Json.decodeFromString(PoetryConfigSerializer, it) as PoetryConfig }.getOrNull() } ?: PoetryConfig()

/** The request's fields on top of [config]; a field of the wrong type throws. */
fun mergePoetryConfig(config: PoetryConfig, request: JsonObject): PoetryConfig {
    val base = Json.encodeToJsonElement(PoetryConfigSerializer, config).jsonObject
    return Json.decodeFromJsonElement(PoetryConfigSerializer, JsonObject(base + request)) as PoetryConfig
}
