package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun ConsoleHistoryRepository.clearChannel(context: PipelineContext<*, *>) {
    val raw = (context.context as ApplicationCall).queryParam("channel")
    // Any other value, including a missing parameter, becomes null. That null goes to deleteBy and
    // is echoed as null in the response.
    val channel = if (raw == "shell" || raw == "at") raw else null
    dao.deleteBy(channel)
    respondJson(context.context as ApplicationCall, mapOf(
        "success" to true,
        "channel" to channel,
    ))
}

