/*
 * Serves device settings, LAN, version and hardware details as JSON for Ktor routes. The get
 * functions ask the service entry's client first, and fall back to the module api when the client
 * returns null. Settings and LAN answers become an empty object when both sources are null. Each
 * respond function wraps its get function in the module cache under a fixed key and a lifetime in
 * milliseconds, then sends the result on the pipeline's call.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

object DeviceInfoRoutes {
    suspend fun getSettings(module: DeviceModule): JsonElement {
        return ResponseFactory.toJsonElement(
            (DeviceModule.serviceEntry(module).client.settings() ?: DeviceModule.api(module).settings())
                ?: emptyMap<String, Any?>()
        )
    }

    suspend fun getLanInfo(module: DeviceModule): JsonElement {
        return ResponseFactory.toJsonElement(
            (DeviceModule.serviceEntry(module).client.lanInfo() ?: DeviceModule.api(module).lanInfo())
                ?: emptyMap<String, Any?>()
        )
    }

    suspend fun getVersionInfo(module: DeviceModule): JsonElement {
        val version: JsonObject? =
            DeviceModule.serviceEntry(module).client.versionInfo() ?: DeviceModule.api(module).versionInfo()
        // Each field is read as a JSON string primitive. A missing version, a missing key or a
        // JSON null gives an empty string, so the response always carries all three keys. For
        // example, a version holding only Language yields empty cr_version and wa_inner_version.
        val language = version?.get("Language")?.jsonPrimitive?.contentOrNull ?: ""
        val crVersion = version?.get("cr_version")?.jsonPrimitive?.contentOrNull ?: ""
        val waInnerVersion = version?.get("wa_inner_version")?.jsonPrimitive?.contentOrNull ?: ""
        return ResponseFactory.toJsonElement(
            mapOf(
                "language" to language,
                "cr_version" to crVersion,
                "wa_inner_version" to waInnerVersion
            )
        )
    }

    /**
     * Combines local readings with hub network data. Only the hub network lookup and the identity
     * lookup are guarded, so an exception from any of the other readers ends the call.
     */
    suspend fun getDeviceInfo(module: DeviceModule): JsonElement {
        val device = DeviceReader.readDevice()
        val env = module.env
        val sim = env.system.radio.simInfo()
        val storage = SystemStats.storage()
        val uptime = SystemStats.uptime()
        val atChannel = env.system.modem.atChannelInfo()
        val kernel = env.platform.deviceReader.readKernel()
        val networkInfo = try {
            val entry = DeviceModule.serviceEntry(module)
            // The hub answer is kept for 30000 ms (30 s) under this key, so calls within that
            // window reuse it. Any exception, including one from the cache, yields null and a
            // warning.
            entry.cache.getOrPut("hub:network-type-info", 30000L) { entry.client.networkTypeInfo() }
        } catch (e: Exception) {
            AppLog.warn("DeviceRoutes", "Failed to get network type info: " + e.message)
            null
        }
        // Blank values from the hub fall back to the local radio readings below.
        val networkType = if (networkInfo == null || networkInfo.type.isBlank()) null else networkInfo.type
        val operatorName = if (networkInfo == null || networkInfo.operator.isBlank()) null else networkInfo.operator
        // Stays null in the response when the lookup throws.
        var identity: JsonObject? = null
        try {
            identity = DeviceModule.serviceEntry(module).deviceIdentity()
        } catch (e: Exception) {
            AppLog.warn("DeviceRoutes", "Failed to get device identity: " + e.message)
        }
        val operator = operatorName ?: module.env.system.radio.operatorName()
        val type = networkType ?: module.env.system.radio.networkType()
        // Counts as connected only when an active network exists and its capabilities include
        // internet. A missing manager, network or capabilities object leaves it false.
        var connected = false
        val connectivityManager = module.env.system.radio.connectivityManager as ConnectivityManager?
        if (connectivityManager != null) {
            try {
                val activeNetwork = connectivityManager.activeNetwork
                if (activeNetwork != null) {
                    val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                    if (networkCapabilities != null) {
                        connected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    }
                }
            } catch (e: Exception) {
                // A failed lookup leaves the network reported as not connected.
            }
        }
        return ResponseFactory.toJsonElement(
            mapOf(
                "device" to device,
                "sim" to sim,
                "storage" to storage,
                "uptime" to uptime,
                "at_channel" to atChannel,
                "kernel" to kernel,
                "network" to mapOf(
                    "operator" to operator,
                    "type" to type,
                    "connected" to connected
                ),
                "identity" to identity
            )
        )
    }

    suspend fun respondDeviceInfo(pipeline: PipelineContext<Unit, ApplicationCall>, module: DeviceModule) {
        val call = pipeline.context
        // Cached for 600000 ms (10 min). If the cache yields null, the info is built again
        // directly so the call still gets a body.
        val info = DeviceModule.cache(module).getOrPutJson("device:info", 600000L) { getDeviceInfo(module) }
            ?: getDeviceInfo(module)
        call.respond(info)
    }

    suspend fun respondDeviceSettings(pipeline: PipelineContext<Unit, ApplicationCall>, module: DeviceModule) {
        val call = pipeline.context
        // Settings expire after 300000 ms (5 min), LAN after 600000 ms and version after 1800000
        // ms (30 min). These three pass the cache result on without a null fallback.
        val settings = DeviceModule.cache(module).getOrPutJson("device:settings", 300000L) { getSettings(module) }
        call.respond(settings)
    }

    suspend fun respondLanInfo(pipeline: PipelineContext<Unit, ApplicationCall>, module: DeviceModule) {
        val call = pipeline.context
        val lan = DeviceModule.cache(module).getOrPutJson("device:lan", 600000L) { getLanInfo(module) }
        call.respond(lan)
    }

    suspend fun respondVersionInfo(pipeline: PipelineContext<Unit, ApplicationCall>, module: DeviceModule) {
        val call = pipeline.context
        val version = DeviceModule.cache(module).getOrPutJson("device:version", 1800000L) { getVersionInfo(module) }
        call.respond(version)
    }
}
