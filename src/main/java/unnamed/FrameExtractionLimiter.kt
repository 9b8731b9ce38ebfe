package unnamed

import android.content.Context
import android.net.Uri
import com.garmevel.media.FfmpegFrameExtractor
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore

/** The ffmpeg frame grabs of the thumbnails: two at a time, and the paths that failed wait out a cooldown. */
object FrameExtractionLimiter {
    val queue = Semaphore(2)

    /** Path → the time (epoch ms) until which it is not tried again. */
    val cooldowns = ConcurrentHashMap<String, Long>()

    /** A JPEG frame of the media file behind the content URI, scaled to fit [size] px (0: its own size), at [seconds]. */
    @JvmStatic
    fun extractFrame(context: Context, uri: Uri, size: Int, seconds: Double): ByteArray? {
        val file = MediaAccessService.fileOf(context, uri) ?: return null
        return FfmpegFrameExtractor.frame(file.path, size, seconds)
    }
}

/** Runs the job's body on an IO thread; a cancelled caller (the 20 s timeout) interrupts it, which ends ffmpeg. */
suspend fun VideoThumbnailJob.run(): ByteArray? = runInterruptible(Dispatchers.IO) { invokeSuspend(Unit) as ByteArray? }
