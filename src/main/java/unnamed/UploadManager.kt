/*
 * Tracks upload jobs in a concurrent map and pushes each staged file to the storage backend named
 * by the job's sourceId. enqueue resets a job and launches upload on an IO scope with a
 * SupervisorJob, so one failed upload does not cancel the others. cleanup prunes finished jobs by
 * age and by count, deleting their staged files and reading the time from the injected clock.
 */
package unnamed

import java.io.File
import java.io.FileInputStream
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

// The upload job manager: pushes files staged on the device to their remote storage source.
class UploadManager {
    companion object {
        /**
         * Six hours: 6 × 3,600,000 ms.
         */
        private const val JOB_TTL_MS = 21_600_000L
        private const val MAX_RETAINED_JOBS = 64

        @JvmStatic
        fun matchesAny(text: String, vararg candidates: String): Boolean {
            for (candidate in candidates) {
                if (text.startsWith(candidate)) {
                    return true
                }
            }
            return false
        }
    }

    val stagingDir: File
    val scope: CoroutineScope
    val jobs: ConcurrentHashMap<String, PushJob>
    val lock: Mutex
    val random: SecureRandom
    val registry: StorageService
    val clock: () -> Long

    constructor(registry: StorageService, stagingDir: File) {
        val clock: () -> Long = { System.currentTimeMillis() }
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        this.registry = registry
        this.stagingDir = stagingDir
        this.clock = clock
        this.scope = scope
        jobs = ConcurrentHashMap<String, PushJob>()
        lock = Mutex()
        random = SecureRandom()
    }

    suspend fun upload(job: PushJob) {
        // Three checks each throw StorageException before any I/O: unknown source, no UPLOAD
        // capability, or staged file missing.
        val backend = registry.backends[job.sourceId]
            ?: throw StorageException(
                "\u5b58\u50a8\u6e90\u4e0d\u5b58\u5728\u6216\u5df2\u88ab\u505c\u7528\uff1a" + job.sourceId,
                null,
            )
        if (!backend.capabilities().contains(StorageCapability.UPLOAD)) {
            throw StorageException("\u8be5\u5b58\u50a8\u6e90\u4e0d\u652f\u6301\u4e0a\u4f20", null)
        }
        val src = job.file()
        if (!src.isFile) {
            throw StorageException("\u6682\u5b58\u6587\u4ef6\u5df2\u4e22\u5931\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20", null)
        }
        val length = src.length()
        // Trimming avoids doubled slashes: path "/docs/" with name "/a.txt" gives "/docs/a.txt",
        // and path "/" gives "/a.txt".
        val dir = job.path.trimEnd('/')
        val name = job.name.trimStart('/')
        val target = if (dir.length == 0) "/" + name else dir + "/" + name
        // use closes the file even if the backend throws, and the lambda reads job.cancelled each
        // time it is invoked, so a flag set after the upload starts is visible.
        FileInputStream(src).use {
            backend.upload(target, ProgressInputStream(it, job) { job.cancelled }, length)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun cleanup() {
        val now = (clock as () -> Number).invoke().toLong()
        val jobMap = jobs as ConcurrentHashMap<String, PushJob>
        val expired = jobMap.values.filter {
            // finishedAt 0 means unfinished and is kept. With now 30,000,000 and finishedAt
            // 8,000,000, the age 22,000,000 exceeds the TTL and the job expires; a finishedAt
            // later than now also expires it.
            !it.isActive && it.finishedAt > 0L && (it.finishedAt > now || now - it.finishedAt > JOB_TTL_MS)
        }
        for (job in expired) {
            try {
                // Delete failures are ignored so the record is still removed.
                job.file().delete()
            } catch (e: Throwable) {
                // best effort
            }
            jobMap.remove(job.id)
        }
        // Drop the oldest finished jobs while too many are retained
        while (jobMap.size > MAX_RETAINED_JOBS) {
            // The loop stops when every remaining job is active, so the map can stay above 64.
            val oldest = jobMap.values.filter { !it.isActive }.minByOrNull { it.createdAt } ?: break
            try {
                oldest.file().delete()
            } catch (e: Throwable) {
                // best effort
            }
            jobMap.remove(oldest.id)
        }
    }

    fun enqueue(job: PushJob) {
        job.status = PushStatus.QUEUED
        job.error = null
        job.uploadedBytes = 0L
        job.finishedAt = 0L
        // Resetting first makes a re-enqueued job report fresh progress and keeps cleanup from
        // treating it as finished; the stored handle is what cancelJob cancels.
        job.handle = (scope as CoroutineScope).launch { upload(job) }
    }
}
