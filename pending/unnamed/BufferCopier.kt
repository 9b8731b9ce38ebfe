/*
 * Copies bytes from the source buffer into the destination buffer in rounds, suspending on the
 * dispatcher's awaitAtLeast between them, and returns limit plus every count copied. The loop ends
 * when the destination is full, when the shared done flag is set, or when a round that copies
 * nothing finds the reader closed.
 */
package unnamed

import java.nio.ByteBuffer

class BufferCopier(
    private val limit: Int,
    private val srcBuffer: ByteBuffer,
    private val dstBuffer: ByteBuffer,
    private val state: ResultSink2,
    private val reader: RequestBody,
) : suspend (CoroutineDispatcher4) -> Int {

    override suspend fun invoke(coroutineScope: CoroutineDispatcher4): Int {
        val offer = dstBuffer
        val rejectState = state
        // Starts at limit, not zero: with limit 10 and copies of 4 then -3, the result is 17.
        var total = limit

        coroutineScope.awaitAtLeast(1)
        while (true) {
            val src = srcBuffer
            val transferredCount = BufferTransfers.copy(coroutineScope, src, offer)
            if (transferredCount == 0) {
                if (BufferTransfers.available(coroutineScope, src) == src.remaining()) {
                    rejectState.done = true
                    break
                }
                // Throws ClassCastException unless reader is a RequestBodySource.
                if ((reader as RequestBodySource).isClosed()) {
                    break
                }
                coroutineScope.awaitAtLeast(src.remaining())
            } else {
                var remaining = transferredCount
                // a negative count is the last chunk: take its size and stop afterwards
                if (transferredCount <= 0) {
                    rejectState.done = true
                    remaining = -transferredCount
                }
                total += remaining
            }
            if (!offer.hasRemaining() || rejectState.done) {
                break
            }
            coroutineScope.awaitAtLeast(1)
        }
        return total
    }
}
