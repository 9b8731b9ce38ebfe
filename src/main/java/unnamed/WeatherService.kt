package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.URLEncoder

/**
 * The service behind the /api/weather routes; the group's handlers take it. The weather API is the
 * setting weather_api_url (its /v1/forecast), the geocoding API weather_geocoding_url (its /v1/search).
 */
class WeatherService(val config: AppConfig, val cache: ResponseCache) {

    companion object {
        val json = Json { ignoreUnknownKeys = true; isLenient = true }

        /** The current weather and today's range at lat/lon in unit, from the weather API. */
        @JvmStatic
        fun fetchCurrentWeather(city: String, unit: String, lat: Double, lon: Double): JsonElement {
            val base = AppConfig.instance?.prefs?.getString("weather_api_url", "").orEmpty().trimEnd('/')
            val text = WeatherFetch.fetchUrl("$base/v1/forecast?latitude=$lat&longitude=$lon" +
                "&current=temperature_2m,relative_humidity_2m,apparent_temperature,weather_code,wind_speed_10m" +
                "&daily=temperature_2m_max,temperature_2m_min,sunrise,sunset&temperature_unit=$unit&timezone=auto&forecast_days=1")
                ?: throw IllegalStateException("上游无响应")
            val root = json.parseToJsonElement(text).jsonObject
            val current = root["current"]?.jsonObject ?: throw IllegalStateException("上游缺少 current")
            val daily = root["daily"] as? JsonObject
            fun now(key: String) = current[key]?.jsonPrimitive?.content?.toDoubleOrNull()
            return ResponseFactory.toJsonElement(mapOf(
                "configured" to true,
                "city" to city,
                "latitude" to lat,
                "longitude" to lon,
                "unit" to unit,
                "temperature" to now("temperature_2m"),
                "feels_like" to now("apparent_temperature"),
                "humidity" to now("relative_humidity_2m"),
                "weather_code" to now("weather_code")?.toInt(),
                "wind_speed" to now("wind_speed_10m"),
                "temp_max" to WeatherFetch.readDouble(daily, "temperature_2m_max"),
                "temp_min" to WeatherFetch.readDouble(daily, "temperature_2m_min"),
                "sunrise" to WeatherFetch.readString(daily, "sunrise"),
                "sunset" to WeatherFetch.readString(daily, "sunset"),
                "updated_at" to System.currentTimeMillis(),
            ))
        }
    }
}

/** Fetches the geocoding API's answer for a name: [first] the API's search URL, [second] the name. */
class UpstreamFetchTask(private val first: String, private val second: String) {
    fun invoke(): String? = WeatherFetch.fetchUrl("$first?name=${URLEncoder.encode(second, "UTF-8")}&count=10&language=zh&format=json")
}

/** GET /api/weather/search?name=: places matching the name, with their coordinates. */
class WeatherSearchRoute(private val service: WeatherService) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.call
        val name = (call.queryParam("name") ?: call.queryParam("q"))?.trim().orEmpty()
        if (name.isEmpty()) {
            return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "缺少城市名（name）")
        }
        val base = service.config.prefs.getString("weather_geocoding_url", "").orEmpty().trimEnd('/')
        val result = try {
            GeocodingSearch("$base/v1/search", name).invoke() as JsonElement
        } catch (e: Exception) {
            AppLog.warn("WeatherRoutes", "城市搜索失败: ${e.message}")
            return call.respondWithError(HttpStatusCode.BadGateway, "OPERATION_FAILED", "城市搜索失败：${e.message}")
        }
        call.respond(result)
    }
}
