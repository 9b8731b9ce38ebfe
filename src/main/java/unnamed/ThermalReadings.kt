package unnamed

import java.io.File

/** One thermal zone: its directory, name, reading in millidegrees, and why the reading is missing or unusable. */
class ThermalSensor(@JvmField val path: File, @JvmField val name: String, @JvmField val reading: Long?, @JvmField val errorMessage: String?)

/** The zones under a thermal directory, or why they could not be listed ([error]). */
class ThermalScanResult(@JvmField val error: String?, @JvmField val zones: List<ThermalSensor>)

/** The hottest usable reading ([cpuTemp], millidegrees), the zone counts and a line on what was read. */
class ThermalSummary(@JvmField val cpuTemp: Long?, @JvmField val zoneCount: Int, @JvmField val readableCount: Int, @JvmField val detail: String)
