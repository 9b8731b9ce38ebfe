package unnamed

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.garmevel.controller.system.`DownloadManager$DownloadConfig$$serializer`
import com.garmevel.controller.system.`DownloadManager$DownloadTask$$serializer`
import com.garmevel.notify.NotifyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.ServerSocket
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation

/**
 * The download manager: its tasks and settings (kept in files/downloads), the local aria2 engine it
 * starts as a process and drives over JSON-RPC, and the poll and throttle loops.
 */
class Aria2Manager(private val context: Context, private val notifier: suspend (NotifyEvent) -> Unit) {
    val tasks: MutableMap<String, DownloadTask2> = ConcurrentHashMap()
    @JvmField @Volatile var config = DownloadConfig()
    val client = Aria2Client()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val dir = File(context.filesDir, "downloads")
    private val loopsStarted = AtomicBoolean(false)
    private var process: Process? = null
    private val throttlePaused = mutableListOf<String>()
    private var throttleLevel = 0

    /** Loads the saved state, pauses what was running, starts the engine and resumes those tasks once it answers. */
    fun start() {
        load()
        val activeBefore = pauseActive()
        startEngine()
        val mode = if (tasks.isEmpty()) Aria2StartupTask.MODE_INIT else Aria2StartupTask.MODE_RECONCILE
        scope.launch { Aria2StartupTask(this@Aria2Manager, mode).invoke(this) }
        scope.launch { resumePaused(this@Aria2Manager, activeBefore) }
    }

    /** Restarts the engine with the current settings; running tasks are paused and resumed on it. */
    fun restart() {
        val activeBefore = pauseActive()
        process?.destroy()
        startEngine()
        scope.launch { Aria2StartupTask(this@Aria2Manager, Aria2StartupTask.MODE_RESTART).invoke(this) }
        scope.launch { resumePaused(this@Aria2Manager, activeBefore) }
    }

    private fun pauseActive(): List<String> {
        val active = tasks.values.filter { it.status == "downloading" || it.status == "pending" }.map { it.id }
        active.forEach { tasks[it]?.status = "paused" }
        saveState()
        return active
    }

    private fun startEngine() {
        val binary = "aria2c"
        client.version = runCatching {
            val probe = ProcessBuilder(binary, "--version").redirectErrorStream(true).start()
            probe.inputStream.bufferedReader().use { it.readLine() }?.substringAfter("version ", "")?.trim()?.ifBlank { null }
        }.getOrNull()
        val port = ServerSocket(0).use { it.localPort }
        val secret = UUID.randomUUID().toString()
        val c = config
        File(c.saveDir).mkdirs()
        val args = listOf(
            binary, "--enable-rpc", "--rpc-listen-all=false", "--rpc-listen-port=$port", "--rpc-secret=$secret",
            "--stop-with-process=${File("/proc/self").canonicalFile.name}", "--dir=${c.saveDir}", "--continue=true",
            "--max-concurrent-downloads=${c.maxConcurrent}", "--max-connection-per-server=${c.maxConnectionsPerServer}",
            "--split=${c.splitCount}", "--max-overall-download-limit=${c.globalSpeedLimit}",
            "--max-overall-upload-limit=${c.maxOverallUploadLimit}", "--seed-ratio=${c.btSeedRatio}",
            "--bt-max-peers=${c.btMaxPeers}", "--enable-dht=${c.btEnableDht}", "--bt-enable-lpd=${c.btEnableLpd}",
            "--disable-ipv6=${c.disableIpv6}", "--check-certificate=${c.checkCertificate}", "--max-tries=${c.maxTries}",
            "--retry-wait=${c.retryWait}",
        )
        try {
            val p = ProcessBuilder(args).redirectErrorStream(true).start()
            process = p
            Thread(Aria2OutputDrainer(p), "aria2-drain").apply { isDaemon = true }.start()
            client.connect("http://127.0.0.1:$port/jsonrpc", secret)
        } catch (e: Exception) {
            AppLog.error("DownloadManager", "aria2 engine failed to start: ${e.message}", e)
            client.connect(null, secret)
        }
    }

    fun load() {
        File(dir, "config.json").takeIf { it.exists() }?.let {
            config = json.decodeFromString(`DownloadManager$DownloadConfig$$serializer`, it.readText()) as DownloadConfig
        }
        File(dir, "tasks.json").takeIf { it.exists() }?.let { file ->
            json.decodeFromString(ListSerializer(`DownloadManager$DownloadTask$$serializer`), file.readText())
                .forEach { val task = it as DownloadTask2; tasks[task.id] = task }
        }
    }

    @Synchronized
    fun saveState() {
        dir.mkdirs()
        File(dir, "config.json").writeText(json.encodeToString(`DownloadManager$DownloadConfig$$serializer`, config))
        File(dir, "tasks.json").writeText(
            json.encodeToString(ListSerializer(`DownloadManager$DownloadTask$$serializer`), tasks.values.sortedBy { it.createdAt })
        )
    }

    /** Submits a task again (status pending) once the engine answers. */
    fun restoreTask(id: String) {
        val task = tasks[id] ?: return
        task.status = "pending"
        scope.launch { startDownload(this@Aria2Manager, task, task.connections.takeIf { it > 0 }, null) }
    }

    /** Removes every engine entry holding the task's infoHash, then submits it again through retry. */
    suspend fun clearAndRetry(task: DownloadTask2, retry: RetryCallback): String? {
        val hash = normalizeHash(task.url) ?: return null
        (client.tellActive() + client.tellWaiting() + client.tellStopped())
            .filter { it["infoHash"]?.jsonPrimitive?.contentOrNull?.lowercase(Locale.ROOT) == hash }
            .mapNotNull { it["gid"]?.jsonPrimitive?.contentOrNull }
            .forEach { gid ->
                runCatching { client.call("aria2.forceRemove", listOf(JsonPrimitive(gid))) }
                runCatching { client.call("aria2.removeDownloadResult", listOf(JsonPrimitive(gid))) }
                client.forget(gid)
            }
        delay(500)
        return retry()
    }

    fun notifyStatus(task: DownloadTask2, status: String) {
        val warning = status == "error"
        val title = if (warning) "下载失败" else "下载完成"
        val message = if (warning) "${task.fileName}: ${task.error ?: ""}" else task.fileName
        scope.launch { DownloadNotifyTask(notifier, warning, title, message, task, task.fileName, status).run() }
    }

    fun logWithDetail(prefix: String, detail: String?, tag: String) {
        AppLog.warn(tag, prefix + detail)
    }

    /** One round: every task the engine holds takes the engine's state. */
    fun poll() {
        for (task in tasks.values.toList()) {
            val gid = task.gid ?: continue
            if (task.status == "completed" || task.status == "error") continue
            update(task, client.tellStatus(gid) ?: continue)
        }
    }

    private fun update(task: DownloadTask2, st: JsonObject) {
        fun field(key: String) = st[key]?.jsonPrimitive?.contentOrNull
        // A magnet or .torrent download is followed by the download of its content.
        val followedBy = st["followedBy"]?.jsonArray?.firstOrNull()?.jsonPrimitive?.contentOrNull
        if (followedBy != null) {
            task.gid = followedBy
            saveState()
            return
        }
        task.totalSize = field("totalLength")?.toLongOrNull() ?: task.totalSize
        task.downloadedBytes = field("completedLength")?.toLongOrNull() ?: task.downloadedBytes
        task.speed = field("downloadSpeed")?.toLongOrNull() ?: 0L
        task.uploadSpeed = field("uploadSpeed")?.toLongOrNull() ?: 0L
        task.connections = field("connections")?.toIntOrNull() ?: task.connections
        task.seeders = field("numSeeders")?.toIntOrNull() ?: 0
        task.progress = if (task.totalSize > 0) task.downloadedBytes * 100f / task.totalSize else 0f
        val path = st["files"]?.jsonArray?.firstOrNull()?.jsonObject?.get("path")?.jsonPrimitive?.contentOrNull
        if (task.fileName.isBlank() && !path.isNullOrBlank()) task.fileName = File(path).name
        when (field("status")) {
            "active" -> task.status = "downloading"
            "waiting" -> task.status = "pending"
            "paused" -> task.status = "paused"
            "complete" -> {
                task.status = "completed"
                task.progress = 100f
                task.speed = 0L
                task.completedAt = System.currentTimeMillis()
                if (!path.isNullOrBlank()) task.savePath = path
                saveState()
                notifyStatus(task, "completed")
                if (path != null && path.startsWith(PRIVATE_DIR)) {
                    @Suppress("UNCHECKED_CAST")
                    scope.launch(block = DownloadFileHandler(this, task, null as Continuation<Any?>?) as suspend CoroutineScope.() -> Unit)
                }
            }
            "error" -> {
                task.status = "error"
                task.error = field("errorMessage") ?: "aria2 error ${field("errorCode")}"
                task.speed = 0L
                saveState()
                notifyStatus(task, "error")
            }
        }
    }

    /** Pauses the running downloads on a critical reading (or off the charger when so set) and limits speed on a warning. */
    fun checkThrottle() {
        val c = config
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        val batteryPct = if (level < 0 || scale <= 0) -1 else level * 100 / scale
        val charging = (battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
        val memory = ActivityManager.MemoryInfo().also { context.getSystemService(ActivityManager::class.java)?.getMemoryInfo(it) }
        val memoryPct = if (memory.totalMem > 0) ((memory.totalMem - memory.availMem) * 100 / memory.totalMem).toInt() else 0
        val temp = runCatching { File("/sys/class/thermal/thermal_zone0/temp").readText().trim().toFloat() / 1000f }.getOrDefault(0f)
        val lowBattery = { limit: Int -> !charging && batteryPct in 0..limit }
        val next = when {
            c.onlyDownloadWhenCharging && !charging && battery != null -> 2
            !c.smartThrottle -> 0
            temp >= c.throttleTempCritical || memoryPct >= c.throttleMemoryCritical || lowBattery(c.throttleBatteryCritical) -> 2
            temp >= c.throttleTempWarn || memoryPct >= c.throttleMemoryWarn || lowBattery(c.throttleBatteryWarn) -> 1
            else -> 0
        }
        if (next == throttleLevel) return
        AppLog.info("DownloadManager", "smart throttle level $throttleLevel -> $next")
        throttleLevel = next
        if (next == 2) {
            tasks.values.filter { it.status == "downloading" && it.gid != null }.forEach {
                runCatching { client.call("aria2.pause", listOf(JsonPrimitive(it.gid!!))) }
                throttlePaused.add(it.gid!!)
            }
            return
        }
        throttlePaused.forEach { gid -> runCatching { client.call("aria2.unpause", listOf(JsonPrimitive(gid))) } }
        throttlePaused.clear()
        val limit = if (next == 1) (if (c.globalSpeedLimit > 0) c.globalSpeedLimit / 2 else 1L shl 20) else c.globalSpeedLimit
        client.call("aria2.changeGlobalOption", listOf(buildJsonObject { put("max-overall-download-limit", limit.toString()) }))
    }

    fun copyFile(source: File, target: File): Boolean =
        runCatching { target.parentFile?.mkdirs(); source.copyTo(target, overwrite = true); true }.getOrDefault(false)

    companion object {
        const val PRIVATE_DIR = "/storage/emulated/0/Android/data/com.garmevel/files/Downloads"
        val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }

        /** Folders that finished downloads were copied into. */
        @JvmField val knownPaths: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

        @JvmStatic fun registerPath(path: String) {
            knownPaths.add(path)
        }

        @JvmStatic fun copyDirectory(source: File, target: File): Boolean =
            runCatching { source.copyRecursively(target, overwrite = true) }.getOrDefault(false)

        /** The lowercased infoHash of a magnet link; null for any other URL. */
        @JvmStatic fun normalizeHash(url: String): String? =
            Regex("xt=urn:btih:([0-9a-zA-Z]+)").find(url)?.groupValues?.get(1)?.lowercase(Locale.ROOT)

        /** The engine answers: the poll and throttle loops start (once). */
        @JvmStatic fun finishStartup(manager: Aria2Manager) {
            AppLog.info("DownloadManager", "aria2 engine ready (v${manager.client.version})")
            if (manager.loopsStarted.compareAndSet(false, true)) {
                manager.scope.launch { manager.pollLoop(this) }
                manager.scope.launch { manager.throttleLoop(this) }
            }
        }
    }
}
