package unnamed

import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The mode is passed to StreamCopyTask unchanged and is not checked here.
 */
class StreamCopier(private val input: InputStream, private val mode: Int) {
    // Runs the copy task selected by mode on the IO dispatcher.
    suspend fun copyTo(out: OutputStream) {
        withContext(Dispatchers.IO, StreamCopyTask(input, out, null, mode))
    }
}
