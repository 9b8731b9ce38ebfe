/*
 * Handles a console history import request: it decodes the JSON body into a ConsoleHistoryImport,
 * keeps the valid entries that have a non-blank command, turns them into records stamped with one
 * shared time, and passes them to the repository cache. The reply reports the count the cache
 * returns beside the number of entries received.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * 导入请求处理器
 */
class ImportRequestHandler(private val owner: ConsoleHistoryRepository) {
    /**
     * Uses only the call from the pipeline context, and talks to storage only through the owning
     * repository's cache.
     */
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.call

        val request: ConsoleHistoryImport = try {
            ConsoleHistoryRepository.getJson().decodeFromJsonElement(
                ConsoleHistoryImport.serializer(),
                call.receiveJsonObject()
            )
        } catch (_: Exception) {
            // Any exception while reading or decoding the body ends the call with a 400 response,
            // so nothing reaches the cache.
            call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "invalid body")
            return
        }

        // Undated entries get the import time. The 1000 cap applies after filtering. For example, 1200
        // entries with 50 invalid or blank leave 1150, and the first 1000 of those are kept.
        val imported = System.currentTimeMillis()
            .let { timestamp ->
                request.entries.asSequence()
                    .filter { it.isValid() }
                    .filter { it.command.isNotBlank() }
                    .take(1000)
                    .map { it.toRecord(timestamp) }
                    .toList()
                    .let { owner.cache.importRecords(it) }
            }

        // imported is whatever importRecords returns, while received counts every entry in the
        // body before filtering and the cap.
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to true,
                    "imported" to imported,
                    "received" to request.entries.size
                )
            )
        )
    }
}
