/*
 * Serves device-related Ktor routes (identity, settings, LAN, version, QoS) and the builders that
 * produce their JSON bodies. Each handler passes a builder to modem.upstreamCache.fetchCached
 * under a fixed "device:" key with its own lifetime argument, so repeated requests can reuse a
 * stored result. Builders that read vendor data ask modem.upstreamDevice.client first and call
 * modem.upstreamClient only when that returns null. getDeviceIdentity merges local platform and
 * hardware readings with upstream network-type and identity data, turning upstream exceptions into
 * nulls. getQosInfo queries the AT channel directly, and getNetworkModeSettings adds a readable
 * mode label to the upstream data.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.util.Locale
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The result is cached under "device:info" with a lifetime argument of 600000. If fetchCached
 * yields null, the identity is built again without the cache, so the response always has a body.
 */
internal suspend fun PipelineContext<Unit, ApplicationCall>.handleDeviceInfo(modem: ModemDefaults) {
    val call = call
    // A missing cache entry falls back to a fresh lookup
    val info = modem.upstreamCache.fetchCached("device:info", 600000L) { getDeviceIdentity(modem) }
        ?: getDeviceIdentity(modem)
    call.respond(info)
}

internal suspend fun PipelineContext<Unit, ApplicationCall>.handleDeviceSettings(modem: ModemDefaults) {
    val call = call
    // The lifetime argument of 300000 is half the one used for info and LAN.
    call.respond(modem.upstreamCache.fetchCached("device:settings", 300000L) { getDeviceSettings(modem) })
}

internal suspend fun PipelineContext<Unit, ApplicationCall>.handleDeviceLan(modem: ModemDefaults) {
    val call = call
    call.respond(modem.upstreamCache.fetchCached("device:lan", 600000L) {
        // A null LAN response becomes an empty JSON object, so an empty object is cached and
        // served instead of null.
        modem.upstreamClient.api.fetchLan() ?: JsonObject(emptyMap())
    })
}

internal suspend fun PipelineContext<Unit, ApplicationCall>.handleDeviceVersion(modem: ModemDefaults) {
    val call = call
    // This uses the largest lifetime argument in this file, 1800000.
    call.respond(modem.upstreamCache.fetchCached("device:version", 1800000L) { getVersionInfo(modem) })
}

internal suspend fun PipelineContext<Unit, ApplicationCall>.handleDeviceQos(modem: ModemDefaults) {
    val call = call
    call.respond(modem.upstreamCache.fetchCached("device:qos", 300000L) { getQosInfo(modem) })
}

/**
 * The fallback runs only when the first call returns null; exceptions are not caught here. If both
 * calls return null, an empty JSON object is returned.
 */
internal suspend fun getDeviceSettings(modem: ModemDefaults): JsonElement {
    val fetchSettings: suspend (UpstreamClient) -> ApiResponse? = { client -> client.api.fetchDeviceSettings() }
    // Try through the upstream device first, then directly through the client
    val result = fetchSettings(modem.upstreamDevice.client)
        ?: modem.upstreamClient.api.fetchDeviceSettings()
    return ResponseFactory.toJsonElement(result?.data ?: emptyMap<String, JsonElement>())
}

internal suspend fun getVersionInfo(modem: ModemDefaults): JsonElement {
    val fetchVersion: suspend (UpstreamClient) -> ApiResponse? = { client -> client.api.fetchVersion() }
    val result = fetchVersion(modem.upstreamDevice.client)
        ?: modem.upstreamClient.api.fetchVersion()
    val data = result?.data
    // Each field defaults to "" when the response, the key or the primitive's content is missing.
    // The upstream key "Language" is renamed to "language".
    return ResponseFactory.toJsonElement(mapOf(
        "language" to (data?.get("Language")?.jsonPrimitive?.contentOrNull ?: ""),
        "cr_version" to (data?.get("cr_version")?.jsonPrimitive?.contentOrNull ?: ""),
        "wa_inner_version" to (data?.get("wa_inner_version")?.jsonPrimitive?.contentOrNull ?: ""),
    ))
}

internal suspend fun getDeviceIdentity(modem: ModemDefaults): JsonElement {
    val device = modem.services.platform.properties.deviceInfo()
    val services = modem.services
    val hardware = services.hardware
    val sim = hardware.telephony.simInfo()
    val storage = hardware.stats.storageInfo()
    val uptime = hardware.stats.uptimeInfo()
    val atChannel = hardware.atChannel.statusInfo()
    val kernel = services.platform.properties.kernelVersion()
    // The network-type lookup uses a separate shared cache key with a lifetime argument of 30000.
    // Any exception is logged and treated as null.
    val typeInfo = try {
        val upstream = modem.upstreamDevice
        upstream.cache.fetchShared("hub:network-type-info", 30000L) { upstream.fetchNetworkTypeInfo() }
    } catch (e: Exception) {
        AppLog.warn("DeviceRoutes", "Failed to get network type info: ${e.message}")
        null
    }
    // Blank strings count as missing, so that the telephony fallbacks below apply. For example,
    // type "" falls back to telephony.networkTypeName().
    val networkType = if (typeInfo == null || typeInfo.type.isBlank()) null else typeInfo.type
    val operator = if (typeInfo == null || typeInfo.operator.isBlank()) null else typeInfo.operator
    val identity = try {
        modem.upstreamDevice.fetchIdentity()
    } catch (e: Exception) {
        AppLog.warn("DeviceRoutes", "Failed to get device identity: ${e.message}")
        null
    }
    val telephony = modem.services.hardware.telephony
    val connectivity = telephony.connectivityManager as ConnectivityManager?
    val connected = try {
        connectivity?.activeNetwork?.let { network ->
            connectivity.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } == true
    } catch (_: Exception) {
        false
    }
    val network = mapOf(
        "operator" to (operator ?: telephony.operatorName()),
        "type" to (networkType ?: telephony.networkTypeName()),
        "connected" to connected,
    )
    // "identity" is null in the output when fetchIdentity threw an exception.
    return ResponseFactory.toJsonElement(mapOf(
        "device" to device,
        "sim" to sim,
        "storage" to storage,
        "uptime" to uptime,
        "at_channel" to atChannel,
        "kernel" to kernel,
        "network" to network,
        "identity" to identity,
    ))
}

internal suspend fun getQosInfo(modem: ModemDefaults): JsonElement {
    val at = modem.services.hardware.atChannel
    // When the channel is unavailable or busy, no command is sent and the default modem info is
    // returned as it is.
    if (!at.available || at.busy) {
        AppLog.warn("DeviceRoutes", "AT channel unavailable, QoS skipped")
        return ResponseFactory.toJsonElement(ModemDefaults.DEFAULT_MODEM_INFO)
    }
    // 5000 is passed as the command timeout. A null or blank reply yields no bearers.
    val raw = at.send("AT+CGEQOSRDP", 5000L)
    val bearers = if (!raw.isNullOrBlank())
        // Each reply line goes through QosRecord.parse, and lines that parse to null are dropped.
        raw.lineSequence().mapNotNull { QosRecord.parse(it) }.toList()
    else
        emptyList()
    // Prefer the default bearer (cid 1), otherwise the first parsed one
    val primary = bearers.firstOrNull { it.cid == 1 } ?: bearers.firstOrNull()
    if (primary == null) {
        AppLog.warn("DeviceRoutes", "AT+CGEQOSRDP \u65e0\u53ef\u89e3\u6790\u8bb0\u5f55: ${raw?.take(120)}")
        // The channel answered but nothing parsed, so the defaults are returned with "available"
        // set to true; the map plus operator overrides any default "available" entry.
        return ResponseFactory.toJsonElement(ModemDefaults.DEFAULT_MODEM_INFO + mapOf("available" to true))
    }
    return ResponseFactory.toJsonElement(mapOf(
        "available" to true,
        "cid" to primary.cid,
        "qci" to primary.qci,
        "downlink_kbps" to primary.downlinkKbps,
        "uplink_kbps" to primary.uplinkKbps,
        "downlink_display" to (primary.downlinkKbps.display() ?: ""),
        "uplink_display" to (primary.uplinkKbps.display() ?: ""),
    ))
}

internal suspend fun getNetworkModeSettings(modem: ModemDefaults): JsonElement {
    val fetchModes: suspend (UpstreamClient) -> ApiResponse? = { client -> client.api.fetchNetworkModes() }
    val result = fetchModes(modem.upstreamDevice.client)
        ?: modem.upstreamClient.api.fetchNetworkModes()
    // The data is copied into a mutable map that keeps upstream key order, so the label can be
    // added without changing the response object.
    val data = LinkedHashMap<String, JsonElement>(result?.data ?: emptyMap())

    // "net_select" wins over "BearerPreference". Values that are not JSON primitives are ignored
    // by the safe casts.
    val mode = (data["net_select"] as? JsonPrimitive)?.contentOrNull
        ?: (data["BearerPreference"] as? JsonPrimitive)?.contentOrNull
    if (mode != null && !mode.isBlank()) {
        // Map the vendor's mode spellings onto the canonical mode names
        val normalized = when (mode.uppercase(Locale.ROOT)) {
            "LTE_NR5G", "NR5G_NSA", "LTE_AND_NR5G", "LTE_AND_5G", "5G_NSA" -> "LTE_AND_5G"
            "LTE_ONLY", "ONLY_LTE" -> "ONLY_LTE"
            "ONLY_NR5G", "ONLY_5G", "NR5G_ONLY" -> "5G_ONLY"
            "WCDMA_ONLY", "ONLY_WCDMA" -> "WCDMA_ONLY"
            "LTE_WCDMA", "WCDMA_AND_LTE" -> "WCDMA_AND_LTE"
            "WCDMA_AND_LTE_AND_5G", "WL_AND_5G" -> "AUTO"
            else -> mode
        }
        // The label is added only for a non-blank mode; otherwise the upstream data is returned
        // unchanged.
        data["network_mode_label"] = JsonPrimitive(NetworkModes.displayName(normalized))
    }
    return ResponseFactory.toJsonElement(data)
}
