package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The thumbnail prewarm: makes the thumbnail of every video that has none in the thumbnail cache, one at a time,
 * and keeps its progress (thumbs/prewarm_progress.json, pushed as media:thumb-progress).
 */
object PrewarmCache {
    @Volatile var cachedProgress: Progress? = null
    private val running = Mutex()

    /** The scheduler's run: only when thumb_prewarm_enabled is on and, with thumb_prewarm_wifi_only, on Wi-Fi. */
    suspend fun scheduled(service: MediaAccessService) {
        if (service.settings.thumbPrewarmEnabled && (!service.settings.thumbPrewarmWifiOnly || onWifi(service.context))) run(service)
    }

    /** One pass over the videos; a pass already running makes this return at once. */
    suspend fun run(service: MediaAccessService) {
        if (!service.hasPermission(MediaType.VIDEO) || !running.tryLock()) return
        try {
            val dir = service.cacheDir().apply { mkdirs() }
            val todo = service.loadItems(MediaType.VIDEO).filter { !service.cachedThumbnailFile(MediaType.VIDEO, it["id"] as Long).isFile }
            val started = System.currentTimeMillis()
            var failed = 0
            todo.forEachIndexed { done, row ->
                publish(service, Progress(done, todo.size, failed, true, row["name"] as String, started, System.currentTimeMillis()))
                val bytes = service.loadThumbnail(MediaType.VIDEO, row["id"] as Long, 256).bytes
                if (bytes == null || !prewarmFile(dir, bytes, row["id"] as Long)) failed++
            }
            publish(service, Progress(todo.size, todo.size, failed, false, "", started, System.currentTimeMillis()))
        } finally {
            running.unlock()
        }
    }

    /** Writes video_<id>.jpg through a temporary file; false (logged) when it can't be written. */
    suspend fun prewarmFile(directory: File, bytes: ByteArray, videoId: Long): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val thumbFile = File(directory, "video_$videoId.jpg")
            val tempFile = File(directory, thumbFile.name + ".tmp")
            tempFile.writeBytes(bytes)
            if (!tempFile.renameTo(thumbFile)) {
                tempFile.delete()
                thumbFile.writeBytes(bytes)
            }
        }.onFailure { AppLog.warn("ThumbPrewarm", "预热落盘失败($videoId): ${it.message}") }.isSuccess
    }

    private suspend fun publish(service: MediaAccessService, progress: Progress) {
        cachedProgress = progress
        withContext(Dispatchers.IO) { runCatching { File(service.cacheDir(), "prewarm_progress.json").writeText(progress.toJson()) } }
        service.broadcaster?.broadcast(progress.done, progress.total, progress.failed, progress.running, progress.currentName.ifEmpty { null })
    }

    private fun onWifi(context: Context): Boolean {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        return manager.getNetworkCapabilities(manager.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }
}

/** The progress that Progress.toJson wrote. */
fun parsePrewarmProgress(text: String): Progress {
    val o = Json.parseToJsonElement(text).jsonObject
    fun value(key: String) = o.getValue(key).jsonPrimitive
    return Progress(value("done").content.toInt(), value("total").content.toInt(), value("failed").content.toInt(),
        value("running").content.toBoolean(), value("current_name").content, value("started_at").content.toLong(), value("updated_at").content.toLong())
}
