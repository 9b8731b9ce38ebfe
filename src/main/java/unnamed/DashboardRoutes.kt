package unnamed

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.garmevel.core.database.TrafficDao
import java.util.Collections
import kotlinx.serialization.json.JsonObject

/** The /api/dashboard bodies; the tag of their log lines is "DashboardRoutes". */
object DashboardRoutes {
    @JvmStatic
    suspend fun dashboard(node: DashboardService, status: NetworkInfo?, storage: Map<*, *>, uptime: Map<*, *>): Any? {
        val services = node
        val device: Map<*, *> = DeviceInfoSource.readDeviceInfo() as Map<*, *>? ?: emptyMap<Any?, Any?>()
        val sim = node.modemClient().simInfo()
        val atChannel = services.modem.atChannel
        // Without an AT channel the status is a one-entry map with connected=false, so the key
        // is always present.
        val atStatus: Map<*, *> = if (atChannel != null) {
            atChannel.status()
        } else {
            Collections.singletonMap("connected", false)
        }
        val kernel = services.device.deviceInfo.readKernelVersion() as String? ?: ""
        val type = if (status == null || status.networkType.isBlank()) null else status.networkType
        val operator = if (status == null || status.networkProvider.isBlank()) null else status.networkProvider
        var identity: JsonObject? = null
        // A failing identity source is logged and leaves identity null instead of failing the
        // dashboard.
        try {
            identity = services.data.identitySource.identity() as JsonObject?
        } catch (e: Exception) {
            AppLog.warn("DashboardRoutes", "Failed to get device identity: " + e.message)
        }
        // A blank operator or type in the PPP status falls back to the modem client.
        val operatorValue = operator ?: node.modemClient().operatorName()
        val typeValue = type ?: node.modemClient().networkType()
        val connectivity = node.modemClient().connectivityManager as ConnectivityManager?
        var connected = false
        if (connectivity != null) {
            // Any failure reading network state leaves connected false.
            try {
                val activeNetwork: Network? = connectivity.activeNetwork
                if (activeNetwork != null) {
                    val networkCapabilities: NetworkCapabilities? =
                        connectivity.getNetworkCapabilities(activeNetwork)
                    if (networkCapabilities != null) {
                        connected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    }
                }
            } catch (e: Exception) {
                // network state unavailable; report not connected
            }
        }
        val network = mapOf(
            "operator" to operatorValue,
            "type" to typeValue,
            "connected" to connected,
        )
        return ResponseFactory.toJsonElement(
            mapOf(
                "device" to device,
                "sim" to sim,
                "storage" to storage,
                "uptime" to uptime,
                "at_channel" to atStatus,
                "kernel" to kernel,
                "network" to network,
                "identity" to identity,
            )
        )
    }

    @JvmStatic
    suspend fun networkStatus(node: DashboardService, status: NetworkInfo?): Any? {
        var mobileData = true
        var operator: String? = null
        val type = if (status == null || status.networkType.isBlank()) null else status.networkType
        if (status != null) {
            val reported = status.networkProvider
            if (!reported.isBlank()) {
                operator = reported
            }
        }
        if (status != null) {
            val ppp = status.pppStatus
            // Mobile data counts as on only when the PPP status equals "connected", ignoring
            // case.
            if (!ppp.equals("connected", ignoreCase = true) || ppp.equals("disconnected", ignoreCase = true)) {
                mobileData = false
            }
        } else {
            // Without a PPP status, the modem client's own mobile-data setting is used.
            mobileData = node.modemClient().isMobileDataEnabled() as Boolean
        }
        val network = node.network.monitor.snapshot()
        val pppStatus = if (status != null) status.pppStatus else ""
        val operatorValue = operator ?: node.modemClient().operatorName()
        val typeValue = type ?: node.modemClient().networkType()
        return ResponseFactory.toJsonElement(
            mapOf(
                "network" to network,
                "mobile_data" to mobileData,
                "ppp_status" to pppStatus,
                "operator" to operatorValue,
                "network_type" to typeValue,
            )
        )
    }

    @JvmStatic
    suspend fun deviceIdentity(node: DashboardService): Any? {
        val source = node.data.identitySource
        val identity = source.identityDetails() as JsonObject? ?: return null
        return IdentityViews.merge(IdentityViews.summarize(identity), identity)
    }

    @JvmStatic
    suspend fun trafficStats(node: DashboardService): Any? {
        val services = node
        val dao: TrafficDao = services.data.database.trafficDao()
        val count = dao.getCount()
        val session = services.data.trafficMonitor.sessionTotals.current() as Pair<*, *>?
        var received = 0L
        val sent: Long
        if (session != null) {
            val sessionSent = session.second as Number
            val sessionReceived = session.first as Number
            // Session totals are used only when either direction is positive. Otherwise both
            // are reported as 0.
            if (sessionReceived.toLong() > 0L || sessionSent.toLong() > 0L) {
                received = sessionReceived.toLong()
                sent = sessionSent.toLong()
            } else {
                sent = 0L
            }
        } else {
            sent = 0L
        }
        val month = services.data.trafficMonitor.monthTotals.current() as Pair<*, *>
        return TrafficSummary.build(
            received,
            sent,
            (month.first as Number).toLong(),
            (month.second as Number).toLong(),
            count,
        )
    }
}
