package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Receives tasks handed over by the blocking side and applies them to the channel until asked to close.
 */
class ChannelDrainer(
    private val source: ChannelHolder,
) : KotlinCoroutine(null) {

    override suspend fun loop() {
        try {
            while (true) {
                result = 0
                // Parks here until the blocking side hands over the next task.
                val task = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    submitContinuation(continuation)
                    // Returning COROUTINE_SUSPENDED really suspends here. The task is the value
                    // the continuation is later resumed with.
                    COROUTINE_SUSPENDED
                }
                if (task === LoopTokens.CLOSE) {
                    break
                } else if (task === LoopTokens.FLUSH) {
                    (source.channel as ReadJob).flush(1)
                    // Raises any close cause right after a flush, so a failed write is not
                    // silently dropped.
                    val ex = (source.channel as ReadJob).closedCause()
                    if (ex != null) throw ex
                } else if (task is ByteArray) {
                    (source.channel as ReadJob).writeFully(task, offset, length)
                }
            }
        } catch (t: Throwable) {
            // Other failures cancel the channel with the cause so the other side sees it.
            // Cancellation is only rethrown.
            if (t !is CancellationException) source.channel.cancel(t)
            throw t
        } finally {
            // Throwing here replaces any exception already propagating from the try block.
            if (!TypeUtils.closeChannel(source.channel)) {
                val ex = (source.channel as ReadJob).closedCause()
                if (ex != null) throw ex
            }
        }
    }
}
