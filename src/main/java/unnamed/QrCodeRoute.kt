package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * GET /api/wifi/qrcode: the Wi-Fi network as the text a phone's camera joins from a QR code
 * (WIFI:T:<auth>;S:<ssid>;P:<password>;H:<hidden>;;).
 */
class QrCodeRoute(private val service: WifiConfigRoutes)
    : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val ap = service.getWifiService().readApConfig()
        val ssid = ap?.get("SSID")
        if (ssid == null) {
            RequestHelpers.respondWithError(context.context, HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "无法从设备读取 WiFi 设置", emptyMap())
            return
        }
        val open = ap["AuthMode"] == "OPEN" || ap["EncrypType"] == "NONE"
        val hidden = ap["ApBroadcastDisabled"] == "1"
        // \ ; , : and " are escaped with a backslash inside the fields.
        fun escape(s: String) = s.replace(Regex("""([\\;,:"])"""), """\\$1""")
        val text = buildString {
            append("WIFI:T:").append(if (open) "nopass" else "WPA")
            append(";S:").append(escape(ssid))
            if (!open) append(";P:").append(escape(ap["Password"].orEmpty()))
            append(";H:").append(hidden).append(";;")
        }
        context.context.respond(ResponseFactory.toJsonElement(mapOf("ssid" to ssid, "qrcode" to text)))
    }
}
