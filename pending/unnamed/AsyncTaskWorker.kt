package unnamed

import android.content.Context
import android.net.Uri
import com.garmevel.media.FfmpegFrameExtractor
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class AsyncTaskWorker {

    /**
     * FFmpeg 媒体帧截取：占用信号量许可执行，限时 20 秒
     */
    suspend fun extractFrame(context: Context, uri: Uri): String? {
        if (!FfmpegFrameExtractor.isAvailable()) return null
        val permits = FrameExtractionLimiter.semaphore
        // Acquired before try, so the finally block releases only a permit that was actually
        // taken, even on timeout or exception.
        permits.acquire()
        try {
            // Timing out gives null, the same result as an unavailable extractor.
            return withTimeoutOrNull(20_000) {
                MediaCompressor.invoke(context, uri)
            }
        } finally {
            permits.release()
        }
    }

    /**
     * 统计各历史表的记录数
     */
    suspend fun collectMetrics(controller: BackgroundServiceController): List<Map<String, Any>> {
        val db = controller.database
        // Shared by memory_history and traffic_records; the other tables pass their own numbers.
        val batchSize = 50

        return listOf(
            controller.buildMetricRecord("cpu_history", db.cpuHistoryDao().getCount(), 60),
            controller.buildMetricRecord("memory_history", db.memoryHistoryDao().getCount(), batchSize),
            controller.buildMetricRecord("traffic_records", db.trafficDao().getCount(), batchSize),
            controller.buildMetricRecord("signal_history", db.signalDao().getCount(), 60),
            controller.buildMetricRecord("battery_history", db.batteryHistoryDao().getCount(), 45),
            controller.buildMetricRecord("alert_records", db.alertDao().getCount(), 120),
            controller.buildMetricRecord("sms_records", db.smsDao().getCount(), 200)
        )
    }
}
