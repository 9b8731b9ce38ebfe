/*
 * Serves the device's traffic limit settings. It fetches the live limit data and answers 503 when
 * none is available. Otherwise it merges a cached limit state with the live data and adds an
 * auto_off section, built from the stored auto-off configuration and the persisted trigger state.
 */
package unnamed

import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

suspend fun PipelineContext<Unit, ApplicationCall>.trafficLimitHandler(trafficLimiter: ModemDefaults) {
    val data = trafficLimiter.getTrafficLimit()

    // Answers 503 only when the device has no data.
    if (data == null) {
        context.respondWithError(HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "无法查询设备流量限额配置，请检查设备连接", emptyMap())
        return
    }

    ModemDefaults.getUpstreamCache(trafficLimiter)
    // 300000 ms is five minutes; the lambda builds the state from the data just fetched, stored
    // under a fixed cache key.
    val cached = trafficLimiter.getUpstreamCache().fetchCached(
        key = "device:traffic-limit",
        ttlMs = 300000L
    ) {
        TrafficLimitState.buildDataLimitState(data)
    }
    // The merged result is read as a JSON object, so jsonObject throws if it is any other kind of
    // JSON element.
    val body = TrafficLimitState.mergeTrafficStats(cached, data).jsonObject

    val dangerousCmds = ModemDefaults.DANGEROUS_COMMANDS
    val config = StreamUtils.loadTrafficAutoOffConfig(trafficLimiter.getConfig())
    // A stored state that cannot be parsed counts as absent
    val state = try {
        val stateJson = trafficLimiter.getConfig().prefs.getString("traffic_auto_off_state", null)
        if (stateJson != null) Json.parseToJsonElement(stateJson).jsonObject else null
    } catch (e: Exception) {
        null
    }
    // triggered is false whenever the stored state is absent, cannot be parsed, or lacks a boolean
    // turned_off field.
    val autoOff = mapOf(
        "enabled" to config.enabled,
        "restore_on_reset" to config.restoreOnReset,
        "triggered" to (state?.get("turned_off")?.jsonPrimitive?.booleanOrNull ?: false)
    )

    // Adding the map puts auto_off in the body and replaces any auto_off key the merged body
    // already had.
    context.respond(JsonObject(body + mapOf("auto_off" to ResponseFactory.toJsonElement(autoOff))))
}
