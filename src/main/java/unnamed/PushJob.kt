package unnamed

import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

/** Where a push of a staged upload to its remote source stands. */
enum class PushStatus { QUEUED, RUNNING, DONE, FAILED }

/** A staged upload being pushed to remote source [sourceId] as [path]/[name]. */
class PushJob(
    val id: String,
    val sourceId: String,
    val sourceLabel: String,
    val name: String,
    val path: String,
    val publicPath: String,
    val size: Long,
    val stagedPath: String,
    val createdAt: Long,
) {
    @Volatile var status = PushStatus.QUEUED
    @Volatile var error: String? = null
    @Volatile var uploadedBytes = 0L
    @Volatile var finishedAt = 0L
    @Volatile var cancelled = false

    /** The coroutine pushing the file; its end sets the outcome. */
    var handle: Job? = null
        set(value) {
            field = value
            value?.invokeOnCompletion { cause ->
                if (field === value) {
                    status = if (cause == null) PushStatus.DONE else PushStatus.FAILED
                    error = cause?.message
                    finishedAt = System.currentTimeMillis()
                }
            }
        }

    val isActive: Boolean get() = status == PushStatus.QUEUED || status == PushStatus.RUNNING

    /** The staged file on the device. */
    fun file() = File(stagedPath)
}

/** Counts what a push has read into [job] and stops it once [cancelled] says so. */
class ProgressInputStream(input: InputStream, private val job: PushJob, private val cancelled: () -> Boolean) : FilterInputStream(input) {
    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (cancelled()) throw CancellationException("upload cancelled")
        job.status = PushStatus.RUNNING
        val n = super.read(b, off, len)
        if (n > 0) job.uploadedBytes += n
        return n
    }
}
