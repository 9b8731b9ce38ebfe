package unnamed

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.garmevel.collector.system.CpuCore
import com.garmevel.collector.system.CpuInfo
import com.garmevel.collector.system.MemoryInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** The latest CPU reading that the scheduler keeps for display. */
data class CpuSnapshot(val usagePercent: Double, val coreCount: Int, val temperature: Double)

/**
 * Reads this machine's CPU (/proc/stat over 200 ms, each core's cpufreq), memory (/proc/meminfo),
 * CPU temperature (the warmest thermal zone) and the Android battery broadcast.
 */
class SystemStatsReader(private val context: Context) {

    suspend fun readCpu(): CpuInfo = withContext(Dispatchers.IO) {
        val first = totalAndIdle()
        delay(200L)
        val second = totalAndIdle()
        val total = (second.first - first.first).toDouble()
        val usage = if (total <= 0) 0.0 else (total - (second.second - first.second)) / total * 100.0
        val count = Runtime.getRuntime().availableProcessors()
        val cores = (0 until count).map { i ->
            val khz = File("/sys/devices/system/cpu/cpu$i/cpufreq/scaling_cur_freq").takeIf { it.canRead() }
                ?.readText()?.trim()?.toLongOrNull() ?: 0L
            val mhz = khz / 1000.0
            CpuCore(i, mhz, if (mhz >= 1000) "%.2f GHz".format(mhz / 1000) else "%.0f MHz".format(mhz))
        }
        CpuInfo(Math.round(usage * 10) / 10.0, count, cores, (readTemperature() ?: 0f).toDouble())
    }

    /** Total and idle jiffies of the aggregate line of /proc/stat. */
    private fun totalAndIdle(): Pair<Long, Long> {
        val line = File("/proc/stat").readLines().firstOrNull { it.startsWith("cpu ") } ?: return 0L to 0L
        val fields = line.split(Regex("\\s+")).drop(1).mapNotNull { it.toLongOrNull() }
        return fields.sum() to (fields.getOrElse(3) { 0L } + fields.getOrElse(4) { 0L })
    }

    suspend fun readMemory(): MemoryInfo = withContext(Dispatchers.IO) {
        val kb = File("/proc/meminfo").readLines().associate { line ->
            line.substringBefore(':') to (line.substringAfter(':').trim().substringBefore(' ').toLongOrNull() ?: 0L) * 1024
        }
        val total = kb["MemTotal"] ?: 0L
        val available = kb["MemAvailable"] ?: kb["MemFree"] ?: 0L
        val used = total - available
        MemoryInfo(total, used, available, kb["MemFree"] ?: 0L, kb["Buffers"] ?: 0L, kb["Cached"] ?: 0L,
            if (total > 0) Math.round(used * 1000.0 / total) / 10.0 else 0.0)
    }

    /** The warmest thermal zone in °C; null when none can be read. */
    suspend fun readTemperature(): Float? = withContext(Dispatchers.IO) {
        File("/sys/class/thermal").listFiles { f -> f.name.startsWith("thermal_zone") }.orEmpty()
            .mapNotNull { File(it, "temp").takeIf { t -> t.canRead() }?.readText()?.trim()?.toFloatOrNull() }
            .map { if (it > 1000f) it / 1000f else it }
            .filter { it > 0f }
            .maxOrNull()
    }

    /** percent (-1 when unknown), is_charging, temperature (°C) and voltage (V) from the battery broadcast. */
    fun readBattery(): Map<String, Any?> {
        val intent: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return mapOf(
            "percent" to if (level >= 0 && scale > 0) level * 100 / scale else -1,
            "is_charging" to (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL),
            "temperature" to (intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10.0,
            "voltage" to (intent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 0) / 1000.0,
        )
    }
}
