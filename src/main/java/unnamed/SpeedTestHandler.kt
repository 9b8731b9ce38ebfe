/*
 * Runs a manual speed test through the service's runner and turns the outcome into an HTTP reply:
 * 501 when no runner is set, 502 when the run throws IllegalStateException, 409 when it returns
 * null, otherwise a map of the record.
 */
package unnamed

import com.garmevel.core.database.SpeedTestRecord
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.handleSpeedTest(service: SpeedTestService) {
    val holder = service.speedTest
    if (holder == null) {
        call.respond(HttpStatusCode.NotImplemented, "测速调度未装配")
        return
    }

    // Only failures of the speed test run itself map to 502; response errors propagate.
    val record: SpeedTestRecord? = try {
        /**
         * The trigger label "manual" is passed through and echoed back as the trigger field.
         */
        holder.runSpeedTest("manual")
    } catch (e: IllegalStateException) {
        call.respond(
            HttpStatusCode.BadGateway,
            mapOf("code" to "SPEEDTEST_FAILED", "message" to (e.message ?: "测速失败"))
        )
        return
    }
    // A null record is read as another test already running.
    if (record == null) {
        call.respond(
            HttpStatusCode.Conflict,
            mapOf("code" to "BUSY", "message" to "已有测速在跑")
        )
        return
    }
    // Every value is sent as a string, and speeds keep two decimals, so 93.456 becomes "93.46".
    call.respond(mapOf(
        "timestamp" to record.timestamp.toString(),
        "download_mbps" to "%.2f".format(record.downloadMbps),
        "upload_mbps" to "%.2f".format(record.uploadMbps),
        "latency_ms" to record.latencyMs.toString(),
        "jitter_ms" to record.jitterMs.toString(),
        "trigger" to record.trigger
    ))
}
