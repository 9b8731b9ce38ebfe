package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * 删除多个 paths。
 *
 * paths 支持两种来源（二选一或同时传）：
 * - body.paths: ["com.foo.a", "com.foo.b"]
 * - query: ?path=com.foo.a&path=com.foo.b
 */
class RemovePathsRoute(
    private val owner: PlaylistManager
) {
    suspend operator fun invoke(context: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        val call = context.context
        val packageName = owner.resolvePathKey(call)

        val body = call.receiveJsonObject()
        val bodyPaths = owner.parsePaths(body)

        // Blank ?path= values are skipped.
        val queryPaths = call.request.queryParameters.getAll("path")
            .orEmpty()
            .filter { it.isNotBlank() }

        // Body paths come before query paths; duplicates are dropped and only the first 2000
        // remain, so extra paths are ignored without error.
        val merged = (bodyPaths + queryPaths).distinct().take(2000)
        // An empty list is rejected before anything is enqueued.
        if (merged.isEmpty()) {
            call.respondWithError(
                HttpStatusCode.BadRequest,
                "BAD_REQUEST",
                "paths 不能为空（body.paths 或 ?path= 至少给一个）",
                emptyMap()
            )
            return
        }

        val queue = owner.store
        // Removal runs through queue.enqueue; a failure is answered by respondWithNameError.
        when (val result = queue.runTask { queue.removePaths(packageName, merged) }) {
            is PathsRemoved -> {
                call.respond(
                    ResponseFactory.toJsonElement(
                        mapOf(
                            "success" to true,
                            "removed" to result.removedCount
                        )
                    )
                )
            }

            is PlaylistFailure -> {
                owner.respondFailure(call, result.error)
            }
        }
    }
}
