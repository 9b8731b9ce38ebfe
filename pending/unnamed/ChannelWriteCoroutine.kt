package unnamed

import java.net.SocketTimeoutException
import java.nio.channels.WritableByteChannel

// Drains the buffered bytes into the channel. When the channel accepts
// nothing, write interest is registered and the selector is awaited before
// the write is retried. With a timeout configured, a "writing-direct"
// watchdog is armed around each pending write.
internal suspend fun CoroutineDataScope.writeChannel(
     startMessage: WriteRequest?,
     scopeHolder: CoroutineScopeHolder,   // scope the "writing-direct" watchdog is created in
     primary: BufferPool,
     output: WritableByteChannel,
     signal: ChannelSelector,
     selector: SuspendingPipe,
) {
    // The watchdog exists only when a start message is given; on expiry it closes primary with a
    // SocketTimeoutException.
    var dw: WriteJob? = startMessage?.let {
        scopeHolder.createTimeout("writing-direct", it.timeoutMillis) {
            primary.close(SocketTimeoutException())
        }
    }
    while (true) {
        val buf = requestBuffer(0, 1)
        if (buf == null) {
            // Nothing is buffered, so wait for at least one byte; false means the input is
            // finished.
            if (!awaitAtLeast(1)) {
                // No more data: the watchdog is no longer needed.
                dw?.job?.cancel(null)
                return
            }
            continue
        }
        while (buf.hasRemaining()) {
            if (dw == null) {
                // Unarmed path: no watchdog to start or stop.
                val result = WriteResult()
                while (true) {
                    result.count = output.write(buf)
                    // Zero means the channel took nothing, so the loop waits for writability
                    // instead of spinning.
                    if (result.count != 0) break
                    signal.setInterest(ChannelMode.WRITE, true)
                    // Wait until the selector reports the channel writable.
                    (selector as ChannelReader).select(signal, ChannelMode.WRITE)
                }
                consumed(result.count)
            } else {
                // Armed path: the watchdog runs only while this write is pending.
                val dwj = dw
                // Started for each pending write and stopped in finally, so the timeout covers
                // only time spent writing, even when write throws.
                dwj.start()
                val result = WriteResult()
                try {
                    while (true) {
                        result.count = output.write(buf)
                        if (result.count != 0) break
                        signal.setInterest(ChannelMode.WRITE, true)
                        // Wait until the selector reports the channel writable.
                        (selector as ChannelReader).select(signal, ChannelMode.WRITE)
                    }
                } finally {
                    dwj.stop()
                }
                consumed(result.count)
            }
        }
    }
}
