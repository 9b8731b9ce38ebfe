/*
 * Switches the device's network mode setting from a JSON request and reports what was set. Both
 * branches check the network-mode channel capability first, then read one body field ("mode" when
 * variant is 0, "preference" otherwise), falling back to AUTO. Each branch builds response data
 * that includes a normalized bearer and writes the value under the same config key through the
 * connection settings store. A failed write ends the request; only a successful write leads to
 * applyMode and then a success response.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** variant 0：body {"mode"}，切换网络制式；其余 variant：body {"preference"}，设置承载偏好.
 *  写入设备配置，被拒绝时返回错误，否则应用设置并返回结果. */
class NetworkPreferenceHandler(private val owner: NetworkService, private val variant: Int) {

    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val key = ConfigKey.NETWORK_MODE
        val defaultMode = "AUTO"
        val ch = ChannelType.NETWORK_MODE
        val call = ctx.call
        val data: Map<String, String>
        when (variant) {
            0 -> {
                requireCapability(owner.state.channels, ch)
                val b = RequestHelpers.receiveJsonObject(call)
                // A missing or JSON-null "mode" becomes "AUTO", so a body of {} still asks the
                // store to switch to AUTO.
                val mode = b["mode"]?.jsonPrimitive?.contentOrNull ?: defaultMode
                data = mapOf("mode" to mode, "bearer" to NetworkModes.normalizeMode(mode), "mode_label" to NetworkModes.displayName(mode))
                val result = (owner.settingsHolder.value as ConnectionSettings).store.switchMode(key, mode)
                // A true result means the failure has been handled, so returning here skips both
                // applyMode and the success response.
                if (RequestHelpers.respondToFailure(call, result, "设备拒绝了本次网络制式切换", data)) return
                owner.applyMode()
            }
            else -> {
                requireCapability(owner.state.channels, ch)
                val b = RequestHelpers.receiveJsonObject(call)
                val pref = b["preference"]?.jsonPrimitive?.contentOrNull ?: defaultMode
                data = mapOf("preference" to pref, "bearer" to NetworkModes.normalizeMode(pref))
                val result = (owner.settingsHolder.value as ConnectionSettings).store.switchMode(key, pref)
                if (RequestHelpers.respondToFailure(call, result, "设备拒绝了本次承载偏好设置", data)) return
                owner.applyMode()
            }
        }
        // The data keys are added after "success" and never include it, so the flag stays true.
        call.respond(ResponseFactory.toJsonElement(buildMap<String, Any?> {
            put("success", true)
            putAll(data)
        }))
    }
}
