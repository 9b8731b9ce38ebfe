package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The rest of class SpeedTestNotifier (its speed-test notice is built in src): two status responders that no route places. */
class SpeedTestNotifier {

    /** 将 networkService 提供的数据转换为 JSON 后响应 */
    suspend fun respondNetwork(ctx: PipelineContext<Unit, ApplicationCall>, networkService: NetworkService) {
        val call = ctx.context
        // Unlike the storage read below, this call stays on the caller's dispatcher.
        val cachedData = networkService.getNetworkStatus().toWebResponse()
        call.respond(ResponseFactory.toJsonElement(cachedData))
    }

    /** 在 IO 调度器上读取 storageService 数据，转换为 JSON 后响应 */
    suspend fun respondStorage(ctx: PipelineContext<Unit, ApplicationCall>, storageService: StorageService) {
        val call = ctx.context
        // The storage read runs on the IO dispatcher, and the response is sent after switching
        // back.
        val data = withContext(Dispatchers.IO) {
            storageService.toWebResponse()
        }
        call.respond(ResponseFactory.toJsonElement(data))
    }
}
