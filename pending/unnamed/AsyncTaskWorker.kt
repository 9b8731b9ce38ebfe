/*
 * Returns null at once when FfmpegFrameExtractor reports it is unavailable; otherwise holds a
 * permit from the shared FrameExtractionLimiter semaphore while MediaCompressor runs, and gives up
 * with null after 20 seconds.
 */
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
        // Acquired before the try so that the finally block only releases a permit this call
        // actually holds.
        permits.acquire()
        try {
            return withTimeoutOrNull(20_000) {
                MediaCompressor.invoke(context, uri)
            }
        } finally {
            permits.release()
        }
    }
}
