/*
 * Answers the diagnose request with an ordered map: server time, app version, system info read on
 * the IO dispatcher, and the device profile state. Field coverage is added only when fields=1 is
 * asked for. ResponseFactory turns the map into JSON, which is then sent.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.SystemClock
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement

/** GET /api/diagnose: server time, app version, system info and the device profile in use. */
class DiagnoseRoute {
    suspend fun PipelineContext<Unit, ApplicationCall>.collectDiagnostics(androidContext: Context, container: AppContainer) {
        // A linked map keeps its keys in the order they are put.
        val response: MutableMap<String, Any?> = linkedMapOf()
        response["server_time"] = System.currentTimeMillis()
        val versionName = try {
            // A null versionName, or any failure to read the package info, gives "unknown".
            androidContext.packageManager.getPackageInfo(androidContext.packageName, 0).versionName ?: "unknown"
        } catch (e: Exception) { "unknown" }
        response["app_version"] = versionName
        // The system info keys are merged into the top level of the response, not nested under
        // their own key.
        response.putAll(withContext(Dispatchers.IO) { collectSystemInfo() })

        // A missing or null setting reads as empty, and an empty setting counts as no configured
        // profile.
        val configured = container.core.settings.prefs.getString("device_profile_id", "") ?: ""
        // Whenever the normalizer has a delegate, the active profile is fixed to "zte-goform".
        // Otherwise no profile is active.
        val active = if (container.core.profiles.plugin.handler.normalizer.delegate != null) "zte-goform" else null
        // How the configured profile relates to the one actually in use
        val status = when {
            // Example: a configured "other" with active "zte-goform" gives "fallback". An empty
            // setting gives "default". No delegate gives "disabled", whatever is configured.
            active == null -> "disabled"
            configured.isBlank() -> "default"
            configured != active -> "fallback"
            else -> "configured"
        }
        val profiles = container.core.profiles
        // active is sent as "" when none is in use, and normalization_enabled says the same as a
        // boolean.
        response["device_profile"] = mapOf(
            "active" to (active ?: ""),
            "configured" to configured,
            "normalization_enabled" to (active != null),
            "status" to status,
            "plugin_id" to "zte-f50",
            "selection" to profiles.selection
        )
        // Coverage is computed only for a fields value of exactly "1".
        if (call.request.queryParameters["fields"] == "1") {
            response["field_coverage"] = try {
                val handler = container.core.profiles.plugin.handler
                // fieldCoverage runs inside the normalizer's withSession. Any exception becomes an
                // error entry under field_coverage, so the rest of the response is still sent.
                handler.normalizer.withSession { handler.fieldCoverage() }
            } catch (e: Exception) {
                AppLog.warn("HttpServer", "字段覆盖率诊断失败: " + e.message)
                mapOf("error" to (e.message ?: "unknown"))
            }
        }

        val body: JsonElement = ResponseFactory.toJsonElement(response)
        call.respond(body)
    }

    /** The Android build and kernel this app runs on, and the time since boot. */
    private fun collectSystemInfo(): Map<String, Any?> = mapOf(
        "android_version" to Build.VERSION.RELEASE,
        "sdk_int" to Build.VERSION.SDK_INT,
        "manufacturer" to Build.MANUFACTURER,
        "model" to Build.MODEL,
        "kernel" to (System.getProperty("os.version") ?: ""),
        "uptime_ms" to SystemClock.elapsedRealtime()
    )
}
