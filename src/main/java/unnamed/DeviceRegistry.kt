package unnamed

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.builtins.ListSerializer

/**
 * The paired devices, kept in memory and persisted as JSON to paired_devices.json under [dir].
 * Writers replace [devices] under [lock]; readers may take the current list without it.
 */
class DeviceRegistry(private val dir: File, @JvmField val strict: Boolean = true) {
    @JvmField
    val lock = Any()

    @Volatile
    @JvmField
    var devices: List<DeviceRecord> = emptyList()

    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor { r -> Thread(r, "DeviceRegistry").apply { isDaemon = true } }

    @JvmField
    var lastFlush = 0L

    @Volatile
    @JvmField
    var closed = false

    private val file get() = File(dir, "paired_devices.json")

    /** Serializes file writes, which run outside [lock]. */
    private val writeLock = Any()

    init {
        // An unreadable file leaves the registry empty, so every device has to pair again.
        devices = runCatching {
            if (file.exists()) RequestHelpers.json.decodeFromString(serializer, file.readText()) else emptyList()
        }.onFailure { AppLog.warn("DeviceAuth", "paired devices unreadable: ${it.message}") }.getOrDefault(emptyList())
    }

    fun listAll(): List<DeviceRecord> = devices

    fun find(fingerprint: String): DeviceRecord? = devices.firstOrNull { it.fingerprint == fingerprint }

    /** Adds the device, or replaces the one with the same fingerprint, and writes the file at once. */
    fun put(record: DeviceRecord) = update { list -> list.filterNot { it.fingerprint == record.fingerprint } + record }

    fun remove(fingerprint: String): Boolean = update { list -> list.filterNot { it.fingerprint == fingerprint } }

    fun rename(fingerprint: String, name: String): Boolean =
        update { list -> list.map { if (it.fingerprint == fingerprint) it.copy(deviceName = name) else it } }

    /** Removes every device; returns how many there were. */
    fun clear(): Int {
        val n = devices.size
        update { emptyList() }
        return n
    }

    /** Returns whether the list changed. */
    private fun update(change: (List<DeviceRecord>) -> List<DeviceRecord>): Boolean {
        val changed = synchronized(lock) {
            val updated = change(devices)
            if (updated == devices) return@synchronized false
            devices = updated
            true
        }
        if (changed) persist()
        return changed
    }

    /** Writes the current list through a temporary file, so a crash never leaves a half-written file. */
    fun persist() {
        val snapshot = synchronized(lock) {
            lastFlush = System.currentTimeMillis()
            devices
        }
        try {
            synchronized(writeLock) {
                dir.mkdirs()
                val tmp = File(dir, "paired_devices.json.tmp")
                tmp.writeText(RequestHelpers.json.encodeToString(serializer, snapshot))
                if (!tmp.renameTo(file)) {
                    file.writeText(tmp.readText())
                    tmp.delete()
                }
            }
        } catch (e: Exception) {
            AppLog.error("DeviceAuth", "paired devices not saved: ${e.message}", e)
        }
    }

    /** Writes what is pending and stops the writer thread. */
    fun close() {
        closed = true
        executor.shutdown()
        persist()
    }

    private companion object {
        val serializer = ListSerializer(DeviceRecord.serializer())
    }
}

/** A registry job run on its executor; kind 3 persists the device list. */
class RegistryTask(private val registry: DeviceRegistry, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 3) registry.persist()
    }
}
