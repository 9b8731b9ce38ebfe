package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.telephony.TelephonyManager
import java.io.File

/** What the device routes read from the Android host: its build properties and hardware (telephony, storage, uptime, AT channel). */
class ModemServices(context: Context, atChannel: AtChannel) {
    val platform = Platform()
    val hardware = Hardware(context, atChannel)

    class Platform {
        val properties = Properties()
    }

    class Properties {
        fun deviceInfo(): Map<String, Any?> = mapOf(
            "manufacturer" to Build.MANUFACTURER,
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "device" to Build.DEVICE,
            "android_version" to Build.VERSION.RELEASE,
            "sdk_int" to Build.VERSION.SDK_INT,
        )

        fun kernelVersion(): String =
            runCatching { File("/proc/version").readText().trim() }.getOrNull() ?: System.getProperty("os.version") ?: ""
    }

    class Hardware(context: Context, val atChannel: AtChannel) {
        val telephony = Telephony(context)
        val stats = Stats()
    }

    class Telephony(context: Context) {
        private val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val connectivityManager: Any? = context.getSystemService(Context.CONNECTIVITY_SERVICE)

        fun simInfo(): Map<String, Any?> = mapOf(
            "state" to (manager?.simState ?: TelephonyManager.SIM_STATE_UNKNOWN),
            "operator" to (manager?.simOperatorName ?: ""),
            "country" to (manager?.simCountryIso ?: ""),
        )

        fun operatorName(): String = manager?.networkOperatorName ?: ""

        /** The data network type's name; "" when the host does not tell it (no permission). */
        fun networkTypeName(): String = try {
            when (manager?.dataNetworkType) {
                TelephonyManager.NETWORK_TYPE_NR -> "5G"
                TelephonyManager.NETWORK_TYPE_LTE -> "LTE"
                TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_UMTS -> "3G"
                null, TelephonyManager.NETWORK_TYPE_UNKNOWN -> ""
                else -> "2G"
            }
        } catch (e: SecurityException) {
            ""
        }

        private fun capabilities(): NetworkCapabilities? = (connectivityManager as ConnectivityManager?)?.let { cm ->
            runCatching { cm.getNetworkCapabilities(cm.activeNetwork) }.getOrNull()
        }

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

    class Stats {
        fun storageInfo(): Map<String, Any?> {
            val fs = StatFs(Environment.getDataDirectory().path)
            return mapOf("total" to fs.totalBytes, "free" to fs.availableBytes, "used" to fs.totalBytes - fs.availableBytes)
        }

        fun uptimeInfo(): Map<String, Any?> {
            val ms = SystemClock.elapsedRealtime()
            return mapOf("uptime_ms" to ms, "uptime_seconds" to ms / 1000)
        }
    }
}
