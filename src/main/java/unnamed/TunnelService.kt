package unnamed

import android.content.Context
import com.garmevel.notify.NotifyEvent
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import java.io.File

/** The service behind the /api/tunnel routes; the group's handlers take it. */
class TunnelService(context: Context, notify: suspend (NotifyEvent) -> Unit) {
    val tunnels = TunnelServices(context, notify)

    /** Writes a Cloudflare tunnel's token; false for a name that is no file name or a failed write. */
    fun saveTunnel(name: String, token: String): Boolean {
        if (!TunnelRegistry.validName(name)) return false
        return runCatching {
            tunnels.cloudflared.dir.mkdirs()
            tunnels.cloudflared.configFile(name).writeText(TunnelRegistry.normalize(token))
        }.isSuccess
    }

    fun startTunnel(name: String): Boolean = tunnels.cloudflared.start(name)

    fun formatFailure(lastError: String?, output: String): String =
        listOfNotNull(lastError, output.takeIf { it.isNotBlank() }).joinToString("; ").ifBlank { "unknown error" }

    fun forceStopFrpTunnel(name: String): Boolean = tunnels.frp.stop(name, true)

    fun forceStopCloudflareTunnel(name: String): Boolean = tunnels.cloudflared.stop(name, true)

    /** PUT /frp/{name}/config: body toml, which must name a serverAddr; written as the FRP tunnel's NAME.toml. */
    suspend fun saveFrpConfig(call: ApplicationCall) {
        val name = call.parameters["name"].orEmpty()
        val toml = RequestHelpers.getStringField(call.receiveJsonObject(), "toml").orEmpty()
        if (!TunnelRegistry.validName(name) || !Regex("(?m)^serverAddr\\s*=").containsMatchIn(toml)) {
            return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "隧道名或配置不合法")
        }
        withContext(Dispatchers.IO) { tunnels.frp.dir.mkdirs(); tunnels.frp.configFile(name).writeText(toml) }
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "message" to "FRP tunnel [$name] saved")))
    }

    /** POST /frp/{name}/start. */
    suspend fun startFrp(call: ApplicationCall) {
        val name = call.parameters["name"].orEmpty()
        if (!tunnels.frp.contains(name)) return call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "tunnel not found")
        val started = withContext(Dispatchers.IO) { tunnels.frp.start(name) }
        val message = if (started) "FRP tunnel [$name] started"
        else "FRP tunnel [$name] failed to start: ${formatFailure(tunnels.frp.lastError(name), tunnels.frp.recentOutput(name))}"
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to started, "message" to message)))
    }

    fun getConfigToml(name: String): String? = tunnels.frp.takeIf { it.contains(name) }?.configFile(name)?.readText()

    /** The tunnel's log (?source=buffer for the process output kept in memory); kind 0 FRP, else Cloudflare. */
    suspend fun logs(call: ApplicationCall, kind: Int) {
        val name = call.parameters["name"].orEmpty()
        val registry = if (kind == 0) tunnels.frp else tunnels.cloudflared
        if (!registry.contains(name)) return call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "tunnel not found")
        val fromFile = call.request.queryParameters["source"] != "buffer"
        val log = withContext(Dispatchers.IO) { TunnelLogReader.read(registry, name, fromFile, if (kind == 0) 2 else 3) }
        call.respond(ResponseFactory.toJsonElement(mapOf("name" to name, "log" to log)))
    }
}

/** The FRP and Cloudflare tunnel registries, under the app's files/tunnels (binaries from files/bin, else the PATH). */
class TunnelServices(val context: Context, notify: suspend (NotifyEvent) -> Unit) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val frp = TunnelRegistry("frp", File(context.filesDir, "tunnels/frp"), File(context.filesDir, "bin"), scope, notify)
    val cloudflared = TunnelRegistry("cloudflared", File(context.filesDir, "tunnels/cloudflared"), File(context.filesDir, "bin"), scope, notify)
}

/** Snapshots (0 all, 3 FRP, 5 Cloudflare) and stop-alls (1 all, 4 FRP, 6 Cloudflare), as StopTunnelsHandler asks. */
class StopTunnelsTask(private val services: TunnelService, private val kind: Int) {
    fun invoke(): Any {
        val frp = services.tunnels.frp
        val cf = services.tunnels.cloudflared
        fun stopAll(registry: TunnelRegistry) = registry.entries.keys.toList().map { registry.stop(it, false) }.all { it }
        return when (kind) {
            0 -> mapOf("frp" to frp.snapshot(), "cloudflared" to cf.snapshot())
            1 -> stopAll(frp) and stopAll(cf)
            3 -> mapOf("tunnels" to frp.snapshot())
            4 -> stopAll(frp)
            5 -> mapOf("tunnels" to cf.snapshot())
            else -> stopAll(cf)
        }
    }
}

/** Stops a tunnel and deletes its config and log (kind 0 FRP, else Cloudflare); true when its config is gone. */
class TunnelCleanupCoroutine(private val services: TunnelService, private val name: String, private val kind: Int) {
    fun invoke(): Boolean {
        val registry = if (kind == 0) services.tunnels.frp else services.tunnels.cloudflared
        if (!TunnelRegistry.validName(name)) return false
        registry.stop(name, true)
        registry.logFile(name).delete()
        registry.configFile(name).delete()
        return !registry.configFile(name).exists()
    }
}

/** The tunnel of that name, FRP first, as its snapshot entry; null when neither kind knows it. */
fun findTunnel(service: TunnelService, name: String): Map<String, Any?>? =
    listOf(service.tunnels.frp, service.tunnels.cloudflared).firstNotNullOfOrNull { registry ->
        registry.snapshot().firstOrNull { it["name"] == name }
    }
