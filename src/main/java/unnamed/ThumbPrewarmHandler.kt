/*
 * Handles a thumbnail prewarm request: it answers 409 Conflict while the thumb_prewarm_enabled
 * preference is off, and otherwise replies with started and then runs the prewarm function from
 * the media access service within the same call.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/** 缩略图预热：开关开启时先回复 started，再执行预热任务。 */
class ThumbPrewarmHandler(private val thumbContext: MediaAccessService) {

    suspend fun handle(call: PipelineContext<Unit, ApplicationCall>) {
        val ctx = call.context
        // The preference defaults to false, so an unset flag is rejected too.
        if (!thumbContext.settings.prefs.getBoolean("thumb_prewarm_enabled", false)) {
            return RequestHelpers.respondWithError(ctx, HttpStatusCode.Conflict, "BAD_REQUEST",
                "预热开关未开启（先在设置中打开）", emptyMap())
        }
        val prewarm = thumbContext.prewarm
        // 先回复 started，再执行预热；预热中的异常一律忽略
        ctx.respond(ResponseFactory.toJsonElement(mapOf("started" to true)))
        try { prewarm() } catch (e: Throwable) { }
    }
}
