/*
 * Handles a JSON body carrying enabled by writing the boolean to the USB_PORT config key. On
 * success it prefetches the device:settings entry of the upstream cache before reporting the
 * result.
 */
package unnamed

import kotlinx.serialization.json.booleanOrNull
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * USB 调试状态子处理器
 *
 * 使用字段: enabled
 */
class UsbDebugStatusHandler(
    private val routes: ModemDefaults,
) {
    suspend operator fun invoke(
        ctx: PipelineContext<Unit, ApplicationCall>,
        unit: Unit,
    ) {
        val call = ctx.context

        val json       = RequestHelpers.receiveJsonObject(call)
        // A missing or non-boolean enabled is rejected with 400 and nothing is written.
        val enabled = json["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull
            ?: return call.respond(
                HttpStatusCode.BadRequest,
                ResponseFactory.toJsonElement(mapOf("success" to false)),
            )
        // ok decides both the status, 200 or 500, and whether the cache is refreshed, while
        // enabled is echoed back either way.
        val ok         = routes.writer.writeValue(ConfigKey.USB_PORT, enabled)

        if (ok) routes.getUpstreamCache().prefetch("device:settings")
        call.respond(
            if (ok) HttpStatusCode.OK else HttpStatusCode.InternalServerError,
            ResponseFactory.toJsonElement(mapOf("success" to ok, "enabled" to enabled)),
        )
    }
}
