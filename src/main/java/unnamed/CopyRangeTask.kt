/*
 * Copies an inclusive byte range of a file into a stream in reads of up to 64 KiB, stopping early
 * if the file ends first.
 */
package unnamed

import java.io.File
import java.io.OutputStream
import java.io.RandomAccessFile

/** Copies the bytes [start]..[end] of [file], both included, into [output]. Blocking. */
class CopyRangeTask(
    private val file: File,
    private val start: Long,
    private val end: Long,
    private val output: OutputStream
) {
    fun copy() {
        RandomAccessFile(file, "r").use { input ->
            input.seek(start)
            val buffer = ByteArray(65536)
            // Both ends count, so bytes 0..99 give 100 to copy, while an end below start gives
            // zero or less and copies nothing.
            var left = end - start + 1
            while (left > 0) {
                val read = input.read(buffer, 0, minOf(left, buffer.size.toLong()).toInt())
                if (read == -1) break
                output.write(buffer, 0, read)
                left -= read
            }
        }
    }
}
