package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

/** The phone side's own view of the network, used where the modem gives no answer. */
class TelephonyCollector(context: Context) {
    private val telephony = context.getSystemService(TelephonyManager::class.java)
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    fun operatorName(): String = runCatching { telephony?.networkOperatorName }.getOrNull() ?: ""

    fun networkTypeName(): String = when (runCatching { telephony?.dataNetworkType }.getOrNull()) {
        TelephonyManager.NETWORK_TYPE_NR -> "NR"
        TelephonyManager.NETWORK_TYPE_LTE -> "LTE"
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP -> "WCDMA"
        null, TelephonyManager.NETWORK_TYPE_UNKNOWN -> ""
        else -> "OTHER"
    }

    private fun capabilities(): NetworkCapabilities? =
        runCatching { connectivity?.getNetworkCapabilities(connectivity.activeNetwork) }.getOrNull()

    fun mobileDataIsConnected(): Boolean = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true

    /** The active network: whether it reaches the internet and over which transport. */
    fun networkMap(): Map<String, Any?> {
        val caps = capabilities()
        val transport = when {
            caps == null -> "none"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
        return mapOf(
            "connected" to (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true),
            "transport" to transport,
        )
    }
}
