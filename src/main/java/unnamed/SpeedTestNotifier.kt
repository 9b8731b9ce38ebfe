/*
 * Publishes a finished speed test two ways: as a WebSocket broadcast on the traffic channel and as
 * a notification. onSpeedTestResult builds a string-valued payload from the result and its stored
 * record, broadcasts it under the speedtest key, and then emits an INFO event. The event is
 * skipped when SystemStatus.notificationDispatcher is null.
 */
package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.SpeedTestRecord
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel


/** 测速结果业务处理 */
class SpeedTestNotifier(
    private val manager: WebSocketManager,
) {

    suspend fun onSpeedTestResult(result: SpeedTestResult, record: SpeedTestRecord) {
        // linkedMapOf keeps insertion order, so clients see the keys in this order; speeds use two
        // decimals, so 93.456 becomes "93.46".
        val payload = linkedMapOf(
            "timestamp" to record.timestamp.toString(),
            "download_mbps" to String.format("%.2f", result.downloadMbps),
            "upload_mbps" to String.format("%.2f", result.uploadMbps),
            "latency_ms" to result.latencyMs.toString(),
            "jitter_ms" to result.jitterMs.toString(),
            "trigger" to record.trigger,
        )
        manager.broadcast("traffic", mapOf("speedtest" to payload))

        // 推送通知
        SystemStatus.notificationDispatcher?.emit(
            NotifyEvent(
                scene = "speedtestResult",
                level = NotifyLevel.INFO,
                title = "测速完成：下行 %.1f Mbps".format(result.downloadMbps),
                body = buildString {
                    append("下行 %.1f Mbps".format(result.downloadMbps))
                    // Negative upload, latency or jitter values are left out of the body only. For
                    // example, upload -1.0, latency 12 and jitter -1 give "下行 93.5 Mbps，延迟 12 ms"
                    // for a download of 93.46.
                    if (result.uploadMbps >= 0)
                        append("，上行 %.1f Mbps".format(result.uploadMbps))
                    if (result.latencyMs >= 0)
                        append("，延迟 ${result.latencyMs} ms")
                    if (result.jitterMs >= 0)
                        append("（抖动 ${result.jitterMs} ms）")
                },
                extra = mapOf(
                    "download_mbps" to String.format("%.2f", result.downloadMbps),
                    "upload_mbps" to String.format("%.2f", result.uploadMbps),
                    "latency_ms" to result.latencyMs.toString(),
                    "trigger" to record.trigger,
                ),
            ),
        )
    }
}
