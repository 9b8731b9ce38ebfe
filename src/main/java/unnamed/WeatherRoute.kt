/*
 * Answers a current-weather request by merging query parameters with the stored weather config and
 * rejecting unset or out-of-range coordinates. It otherwise returns a cached fetch result keyed by
 * rounded coordinates and unit. A fetch failure becomes a 502 error response instead of
 * propagating.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class WeatherRoute(private val weatherService: WeatherService) {

    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val config = WeatherFetch.loadConfig(weatherService.config)

        // A missing or unparseable lat or lon falls back to the configured value, and a blank city
        // falls back too.
        val lat = call.queryParam("lat")?.toDoubleOrNull() ?: config.latitude
        val lon = call.queryParam("lon")?.toDoubleOrNull() ?: config.longitude
        val city = call.queryParam("city")?.takeIf { it.isNotBlank() } ?: config.city

        // 未设置城市 → 返回 configured=false
        if ((lat == 0.0 && lon == 0.0) || lat !in -90.0..90.0 || lon !in -180.0..180.0) {
            call.respond(
                ResponseFactory.toJsonElement(
                    mapOf(
                        "configured" to false,
                        "enabled" to config.enabled,
                        "message" to "尚未设置城市",
                    )
                )
            )
            return
        }

        // Any unit value other than fahrenheit becomes celsius.
        val unit = if (config.unit == "fahrenheit") {
            "fahrenheit"
        } else {
            "celsius"
        }

        // Rounding to three decimals lets nearby requests share an entry: 39.90421,116.40739 in
        // celsius maps to weather:now:39.904,116.407:celsius. City is not part of the key.
        val cacheKey = "weather:now:%.3f,%.3f:%s".format(lat, lon, unit)

        val result = try {
            weatherService.cache.fetchCached(
                cacheKey,
                900_000L,
            ) {
                WeatherService.fetchCurrentWeather(city, unit, lat, lon)
            }
        } catch (e: Exception) {
            AppLog.warn("WeatherRoutes", "天气获取失败: ${e.message}")
            call.respondWithError(
                HttpStatusCode.BadGateway,
                "OPERATION_FAILED",
                "天气数据获取失败：${e.message}",
                details = emptyMap()
            )
            return
        }
        call.respond(result)
    }
}
