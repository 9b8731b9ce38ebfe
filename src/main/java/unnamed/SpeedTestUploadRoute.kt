/*
 * Accepts an upload body, reads it to the end on the IO dispatcher while counting bytes, and
 * answers with the total. A semaphore shared through the service turns away overlapping runs with
 * 429. A permit taken here is given back in finally on every outcome.
 */
package unnamed

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receiveStream
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * 测速上传探针：接收上传数据并计数，返回 JSON 总字节。
 */
class SpeedTestUploadRoute(private val service: SpeedTestService) {


    /**
     * 处理测速上传请求，将接收到的数据丢弃以保证仅测量链路吞吐量，并应用共享并发防护。
     */
    suspend fun PipelineContext<Unit, ApplicationCall>.handle() {
        val sem = service.speedTestSemaphore

        // tryAcquire does not wait, so a busy semaphore rejects the request at once instead of
        // queueing it.
        if (!sem.tryAcquire()) {
            // 已有测速占用：返回 429 Too Many Requests
            call.response.status(HttpStatusCode.TooManyRequests)
            call.respond("请求频率过多")
            return
        }

        // Declared outside withContext so the catch block can still log how many bytes arrived
        // before the stream failed.
        val counter = WriteTarget()
        try {
            withContext(Dispatchers.IO) {
                // 读取并丢弃上传数据，逐块累计已收字节
                val src = call.receiveStream()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = src.read(buffer)
                    // A negative return from read, -1, marks end of stream and ends the loop.
                    if (read < 0) break
                    counter.count += read
                }
            }

            // 返回上传结果 JSON
            call.respondText("{\"success\":true,\"bytes\":${counter.count}}", ContentType.Application.Json)
        } catch (e: IOException) {
            // 上传中断：记录已收字节与异常详情
            AppLog.error("SpeedTest", "上传连接提前断开，已收 ${counter.count} 字节: ${e.message}")
        } finally {
            // Runs after success, IOException or any other exception, so the one acquired permit
            // is released once; the 429 path returns before try and never holds one.
            sem.release()
        }
    }
}
