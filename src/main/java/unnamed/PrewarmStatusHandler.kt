/*
 * Answers two Ktor requests with JSON built through ResponseFactory: a thumbnail prewarm progress
 * snapshot and a storage permission report. snapshot prefers the in-memory PrewarmCache value,
 * otherwise parses the progress file under the app's files directory and writes the result back to
 * the cache. permissions asks the repository for grant state and scan directories for each
 * MediaType2 entry.
 */
package unnamed

import android.os.Build
import android.os.Environment
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import java.io.File

class PrewarmStatusHandler (
    private val repository: MediaAccessService
) {
    suspend fun snapshot(call: ApplicationCall) {
        val context = repository.context
        // Falls back to the progress file persisted on disk when nothing is cached yet
        val progress = PrewarmCache.cachedProgress ?: run {
            // Any read or parse failure becomes null here, which ends in the snapshot false
            // response.
            val parsed = runCatching {
                val file = File(context.filesDir, "thumbs/prewarm_progress.json")
                    .takeIf(File::isFile) ?: return@runCatching null
                parsePrewarmProgress(file.readText())
            }.getOrNull()
            // A null result is also written back, so later calls keep retrying the file until one
            // parses.
            parsed.also { snapshot ->
                PrewarmCache.cachedProgress = snapshot
            }
        } ?: return call.respond(ResponseFactory.toJsonElement(mapOf("snapshot" to false)))
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "snapshot" to mapOf(
                        "done" to progress.done,
                        "total" to progress.total,
                        "failed" to progress.failed,
                        "running" to progress.running,
                        "current_name" to progress.currentName,
                        "started_at" to progress.startedAt,
                        "updated_at" to progress.updatedAt
                    )
                )
            )
        )
    }

    suspend fun permissions(call: ApplicationCall) {
        // If the platform call throws, all-files access is reported as false.
        val allFiles = runCatching {
            Environment.isExternalStorageManager()
        }.getOrDefault(false)
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "all_files_access" to allFiles,
                    "granted" to MediaType2.entries.associateWith { kind ->
                        repository.grantedFor(kind)
                    }.mapKeys { it.key.key },
                    "scan_dirs" to MediaType2.entries.associateWith { kind ->
                        repository.scanDirsFor(kind)
                    }.mapKeys { it.key.key },
                    "sdk_int" to Build.VERSION.SDK_INT
                )
            )
        )
    }
}
