package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.OutputStream

/**
 * 功能：在 IO 线程按字节区间将本地文件内容拷贝到输出流，用于文件流式下载。
 *
 * 核心职责：
 * - 使用 [kotlinx.coroutines.Dispatchers.IO] 执行拷贝以避免阻塞调用线程。
 * - 调用 [CopyRangeTask.copy] 按 [start]/[end] 写入输出流。
 */
class FileRangeCopier(
    private val file: File,
    private val start: Long,
    private val end: Long
) {
    /**
     * The blocking copy runs on Dispatchers.IO. The start and end values pass to CopyRangeTask
     * unchanged.
     */
    suspend operator fun invoke(output: OutputStream) {
        withContext(Dispatchers.IO) {
            CopyRangeTask(file, start, end, output)
                .copy()
        }
    }
}
