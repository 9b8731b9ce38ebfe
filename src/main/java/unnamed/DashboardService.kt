package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.garmevel.core.database.AppDatabase
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.util.Calendar

/**
 * The service behind the /api/dashboard routes: the modem (AT channel, telephony, goform reads), the
 * device's properties, the traffic history and identity, and the host's network.
 */
class DashboardService(private val modemDefaults: ModemDefaults, database: AppDatabase, private val context: Context) {
    val modem = Modem(modemDefaults.services.hardware.atChannel, ModemClient(modemDefaults.services.hardware.telephony, context))
    val device = Device(DeviceInfo(modemDefaults.services.platform.properties))
    val data = Data(database, IdentitySource(modemDefaults.upstreamDevice), TrafficMonitor(database))
    val network = NetworkHolder(NetworkMonitor(modemDefaults.services.hardware.telephony.connectivityManager as ConnectivityManager?))

    fun modemClient() = modem.client

    /** The device's storage and uptime, which the dashboard shows beside the modem's values. */
    fun storage() = modemDefaults.services.hardware.stats.storageInfo()
    fun uptime() = modemDefaults.services.hardware.stats.uptimeInfo()

    /**
     * The modem's network type, provider and PPP status from its goform API; null when it does not answer. A PPP status
     * that the rest of the app reads as connected (ppp_connected) is handed on as "connected", the form DashboardRoutes compares.
     */
    suspend fun pppStatus(): NetworkInfo? {
        val data = modemDefaults.client.queryRaw(listOf("network_type", "network_provider", "ppp_status")) ?: return null
        fun text(key: String) = data[key]?.jsonPrimitive?.contentOrNull ?: ""
        val ppp = text("ppp_status").let { if (it.contains("connected", true) && !it.contains("disconnected", true)) "connected" else it }
        return NetworkInfo(text("network_type"), text("network_provider"), ppp)
    }

    /** The device summary's answers, each kept until its expiry. */
    val cache = SummaryCache()

    // What DeviceSummaryHandler gathers for the summary.
    suspend fun fetchConnectionInfo(): NetworkInfo? = pppStatus()
    suspend fun fetchDeviceInfo(status: NetworkInfo?, storage: Map<*, *>, uptime: Map<*, *>) = DashboardRoutes.dashboard(this, status, storage, uptime)
    suspend fun fetchNetworkStatus(status: NetworkInfo?) = DashboardRoutes.networkStatus(this, status)
    suspend fun fetchTrafficSummary() = DashboardRoutes.trafficStats(this)

    /** The modem's data-limit settings as its goform API holds them. */
    suspend fun fetchTrafficLimitInfo(): Any? =
        modemDefaults.client.queryRaw(listOf("data_volume_limit_switch", "data_volume_limit_size", "data_volume_alert_percent"))

    /** The battery's level (percent) and whether it charges, from the host's battery service. */
    fun fetchBatteryStatus(): Map<String, Any?> {
        val battery = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
        return mapOf("level" to battery?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY), "charging" to (battery?.isCharging ?: false))
    }

    class SummaryCache {
        val lock = Any()
        val entries = HashMap<String, CachedValue>()
    }

    class Modem(val atChannel: AtChannel?, val client: ModemClient)
    class Device(val deviceInfo: DeviceInfo)
    class DeviceInfo(private val properties: ModemServices.Properties) {
        fun readKernelVersion(): Any? = properties.kernelVersion()
    }
    class Data(val database: AppDatabase, val identitySource: IdentitySource, val trafficMonitor: TrafficMonitor)
    class NetworkHolder(val monitor: NetworkMonitor)
}

/** The host's telephony as the dashboard reads it. */
class ModemClient(private val telephony: ModemServices.Telephony, context: Context) {
    private val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    val connectivityManager: Any? = telephony.connectivityManager

    fun simInfo() = telephony.simInfo()
    fun operatorName() = telephony.operatorName()
    fun networkType() = telephony.networkTypeName()

    /** Whether mobile data is switched on; false when the host does not tell it. */
    fun isMobileDataEnabled(): Any? = try {
        manager?.isDataEnabled ?: false
    } catch (e: SecurityException) {
        false
    }
}

object DeviceInfoSource {
    @JvmStatic fun readDeviceInfo(): Any? = ModemServices.Properties().deviceInfo()
}

/** The modem's identity (model, firmware, IMEI, IMSI, ICCID, number) from its goform API. */
class IdentitySource(private val upstream: UpstreamDevice) {
    /** Shared for 30 s, as the dashboard asks for it on every refresh. */
    suspend fun identity(): Any? = upstream.cache.fetchShared("hub:identity", 30_000L) { upstream.fetchIdentity() }

    suspend fun identityDetails(): Any? = upstream.fetchIdentity()
}

object IdentityViews {
    /** The identity's display line: model and firmware, then the IMEI. */
    fun summarize(identity: JsonObject): Map<String, Any?> {
        fun text(key: String) = identity[key]?.jsonPrimitive?.contentOrNull.orEmpty()
        return mapOf("summary" to listOf(text("model_name"), text("wa_inner_version"), text("imei")).filter { it.isNotEmpty() }.joinToString(" / "))
    }

    /** The summary, then every identity field as the modem reports it. */
    fun merge(summary: Map<String, Any?>, identity: JsonObject): Any? = ResponseFactory.toJsonElement(summary + identity)
}

/** Received and sent bytes from the traffic tables: the latest sample's counters and this month's hourly sums. */
class TrafficMonitor(database: AppDatabase) {
    val sessionTotals = Totals { database.trafficDao().getLatest()?.let { it.rxBytes to it.txBytes } }
    val monthTotals = Totals {
        val start = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val rows = database.trafficHourlyDao().listBetween(start, System.currentTimeMillis())
        rows.sumOf { it.rxBytes } to rows.sumOf { it.txBytes }
    }

    class Totals(private val read: suspend () -> Pair<Long, Long>?) {
        suspend fun current(): Any? = read()
    }
}

object TrafficSummary {
    fun build(sessionRx: Long, sessionTx: Long, monthRx: Long, monthTx: Long, records: Int): Any? = ResponseFactory.toJsonElement(mapOf(
        "session" to mapOf("rx_bytes" to sessionRx, "tx_bytes" to sessionTx),
        "month" to mapOf("rx_bytes" to monthRx, "tx_bytes" to monthTx),
        "record_count" to records,
    ))
}

/** The host's current network: whether it reaches the internet and over which transport. */
class NetworkMonitor(private val connectivity: ConnectivityManager?) {
    fun snapshot(): Map<String, Any?> {
        val caps = try {
            connectivity?.activeNetwork?.let { connectivity.getNetworkCapabilities(it) }
        } catch (e: Exception) {
            null
        }
        val transport = when {
            caps == null -> null
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
        return mapOf("connected" to (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true), "transport" to transport)
    }
}

/** A cached answer and the time (ms) it expires at. */
class CachedValue(val value: JsonElement, val expiresAt: Long)
