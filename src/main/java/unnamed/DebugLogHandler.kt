package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.io.File

/**
 * The /api/debug-logs bodies that DebugLogRoutes registers, over AppLog's log directory (core.log and the
 * crash log under crash/): 0 the directory's summary, 1 empties core.log, 2 lists the files, 3 deletes them.
 */
class DebugLogHandler(private val kind: Int) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val call = ctx.call
        val dir = AppLog.logDir
        val files = dir?.walkTopDown()?.filter { it.isFile }?.toList().orEmpty()
        val body: Map<String, Any?> = when (kind) {
            0 -> mapOf("dir" to dir?.path, "file_count" to files.size, "total_bytes" to files.sumOf { it.length() },
                "crash_log" to File(CrashLogger.LOG_DIR, "crash.log").isFile)
            1 -> {
                dir?.let { File(it, "core.log") }?.takeIf { it.isFile }?.writeText("")
                mapOf("success" to true)
            }
            2 -> mapOf("files" to files.map {
                mapOf("name" to it.relativeTo(dir!!).invariantSeparatorsPath, "size" to it.length(), "modified" to it.lastModified())
            })
            else -> mapOf("success" to true, "deleted" to files.count { it.delete() })
        }
        call.respond(ResponseFactory.toJsonElement(body))
    }
}
