package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

suspend fun HttpServerController.clearPattern(context: PipelineContext<*, *>) {
    val call = context.context as ApplicationCall
    val req = call.receiveJsonObject()
    // A missing or JSON null pattern falls back to "*". A non-primitive value makes jsonPrimitive
    // throw.
    val pattern = req["pattern"]?.jsonPrimitive?.contentOrNull ?: "*"
    config.appConfig.cache.invalidate(pattern)
    respondJson(call, mapOf(
        "success" to true,
        "pattern" to pattern,
    ))
}
