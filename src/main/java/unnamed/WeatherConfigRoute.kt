/*
 * Patches the stored weather config with the request JSON, validates the result, saves it as a
 * JSON string in preferences and starts a cache prefetch before echoing the config.
 */
package unnamed

import com.garmevel.api.routes.WeatherConfigSerializer
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.Json

suspend fun PipelineContext<Unit, ApplicationCall>.WeatherConfigRoute(service: WeatherService) {
    val call = context
    val json = call.receiveJsonObject()
    // Loading and patching share one try, so a bad stored config and a wrongly typed field both
    // answer 400.
    val merged = try {
        val existing = WeatherFetch.loadConfig(service.config)
        WeatherFetch.applyPatch(existing, json)
    } catch (e: Exception) {
        call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "天气配置字段类型不合法：${e.message}", emptyMap())
        return
    }
    // 校验经纬度范围、温度单位与城市名长度
    val problem = when {
        merged.latitude !in -90.0..90.0 -> "纬度（latitude）必须在 -90..90 之间，收到 ${merged.latitude}"
        merged.longitude !in -180.0..180.0 -> "经度（longitude）必须在 -180..180 之间，收到 ${merged.longitude}"
        merged.unit != "celsius" && merged.unit != "fahrenheit" -> "温度单位（unit）只能是 celsius 或 fahrenheit，收到 ${merged.unit}"
        merged.city.length > 64 -> "城市名（city）过长"
        else -> null
    }
    if (problem != null) {
        call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", problem, emptyMap())
        return
    }
    val encoded = Json.encodeToString(WeatherConfigSerializer, merged)
    val editor = service.config.prefs.edit()
    editor.putString("weather_config", encoded)
    // apply writes asynchronously, so the reply may go out before the value reaches disk.
    editor.apply()
    service.cache.prefetch("weather:now:*")
    call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "config" to merged)))
}
