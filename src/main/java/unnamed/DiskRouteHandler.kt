/*
 * Ktor handlers for disk, storage-config, session and push-job routes, each answering with a map
 * turned into JSON by ResponseFactory.toJsonElement. Blocking service calls run on Dispatchers.IO.
 * The job routes read the job map that UploadManager fills, so listing prunes it first and
 * cancelling sets the flag the upload stream reads.
 */
package unnamed

import android.os.Environment
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DiskRouteHandler(private val service: FileService) {
    suspend fun listDisks(call: PipelineContext<Unit, ApplicationCall>) {
        val disks = withContext(Dispatchers.IO) {
            service.disks()
        }
        call.context.respond(ResponseFactory.toJsonElement(mapOf("disks" to disks)))
    }

    suspend fun storageConfig(call: PipelineContext<Unit, ApplicationCall>) {
        // Sizes are Long products: 200 MiB is 209,715,200 bytes, a chunk is 4,194,304 bytes, and 2
        // GiB is 2,147,483,648, one past Int.MAX_VALUE, so Int arithmetic would overflow; the TTL
        // uses integer division, so 1,800,500 ms reports 1800 seconds.
        call.context.respond(ResponseFactory.toJsonElement(mapOf(
            "isExternalStorageManager" to runCatching {
                // Any throwable from this call is reported as false instead of failing the
                // response.
                Environment.isExternalStorageManager()
            }.getOrDefault(false),
            "max_upload_bytes" to 200L * 1024L * 1024L,
            "supports_chunked_upload" to true,
            "chunk_size" to 4L * 1024L * 1024L,
            "max_chunked_upload_bytes" to 2L * 1024L * 1024L * 1024L,
            "upload_session_ttl_seconds" to service.sessions.maxAgeMillis / 1000L,
            "supports_remote_upload" to true,
            "sources" to service.storage.sources().map {
                // Every source is reported as enabled.
                mapOf(
                    "id" to it.id,
                    "label" to it.label,
                    "protocol" to it.protocol,
                    "enabled" to true,
                )
            },
        )))
    }

    suspend fun session(call: PipelineContext<Unit, ApplicationCall>) {
        // A missing session parameter is passed on as an empty string, and the reply is success
        // true whatever touchSession does.
        val sid = call.context.queryParam("session") ?: ""
        withContext(Dispatchers.IO) { service.touchSession(sid) }
        call.context.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun jobs(call: PipelineContext<Unit, ApplicationCall>) {
        val manager = service.uploads
        // Pruning runs before the snapshot so expired or surplus jobs are not listed; the list is
        // sorted newest first.
        manager.cleanup()
        val all = (manager.jobs as ConcurrentHashMap<String, PushJob>).values.sortedByDescending { it.createdAt }
        call.context.respond(ResponseFactory.toJsonElement(mapOf(
            "jobs" to all.map { service.describeJob(it) },
            "active_count" to all.count { it.isActive },
        )))
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun cancelJob(call: PipelineContext<Unit, ApplicationCall>) {
        val jobId = call.context.queryParam("job") ?: ""
        val job = (service.uploads.jobs as ConcurrentHashMap<String, PushJob>)[jobId]
        // Only an active job is cancelled, and an unknown or inactive id answers success false.
        // The flag is set before the handle is cancelled so the progress stream also sees it.
        val cancelled = job != null && job.isActive
        if (cancelled) {
            job!!.cancelled = true
            job.handle?.cancel(null)
        }
        call.context.respond(ResponseFactory.toJsonElement(mapOf("success" to cancelled)))
    }

    suspend fun removeJobs(call: PipelineContext<Unit, ApplicationCall>) {
        val removed = withContext(Dispatchers.IO) { service.clearFinishedJobs() }.toInt()
        call.context.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "removed" to removed)))
    }
}
