package unnamed

import com.garmevel.core.database.AppDatabase
import java.io.File
import java.net.NetworkInterface

/** What the system routes read from the Android host. */
object AndroidImpl {
    /** The network interfaces (zones) of this host: name, up, and their addresses. */
    fun readZones(): List<Map<String, Any?>> =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().sortedBy { it.index }.map { ni ->
            mapOf("name" to ni.name, "up" to ni.isUp, "loopback" to ni.isLoopback,
                "addresses" to ni.inetAddresses.toList().mapNotNull { it.hostAddress })
        }

    /** The sockets listed in a /proc/net table ([path]): its lines after the header. */
    fun countConnections(path: String): Int = File(path).useLines { lines -> lines.drop(1).count { it.isNotBlank() } }

    /** The bytes received and sent from [from] to [to], summed from the hourly traffic table that the data scheduler fills. */
    suspend fun readTrafficStats(database: AppDatabase, from: Long, to: Long): Map<String, Long> =
        database.trafficHourlyDao().listBetween(from, to).let { rows -> mapOf("rx_bytes" to rows.sumOf { it.rxBytes }, "tx_bytes" to rows.sumOf { it.txBytes }) }
}
