package unnamed

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/// JSON 响应处理器（lazy 输出）
///
/// 持有 provider 闭包，请求时才执行获取数据。
/// 将 JSON 生成包裹在 Dispatchers.IO 中执行。
class JsonResponseHandler(private val provider: JsonProvider) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        // The provider and the JSON conversion run on the IO dispatcher because they may block.
        // Only the response is written from the caller's context.
        val root = withContext(Dispatchers.IO) {
            provider().toJsonElement()
        }
        val str = root.toString()
        val contentType = ContentType.Application.Json
        ctx.context.respondText(str, contentType)
    }
}
