/*
 * Extracts a video thumbnail with ffmpeg while holding a permit from the shared
 * FrameExtractionLimiter semaphore, which caps concurrent extractions. A null result puts the path
 * on a 30-minute cooldown.
 */
package unnamed

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull

class FfmpegThumbnailLoader {
    suspend fun load(context: Context, uri: Uri, thumbMs: Int, path: String, nowMs: Long): ByteArray? {
        FrameExtractionLimiter.queue.withPermit {
            val ffmpegBytes = withTimeoutOrNull(20000L) {
                VideoThumbnailJob(context, uri, thumbMs, 0.0).run()
            }
            if (ffmpegBytes == null) {
                // Timed out: skip this path for 30 minutes
                FrameExtractionLimiter.cooldowns[path] = nowMs + 1800000L
                AppLog.warn("FfmpegThumb", "ffmpeg 抽帧超时(20s)，30min 冷却: $path")
            }
            // Returning inside withPermit releases the permit. A null return means no thumbnail
            // was produced.
            return ffmpegBytes
        }
    }
}
