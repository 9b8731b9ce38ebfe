package unnamed

class StreamPump(policy: PolicyConfig, private val source: CoroutineInputStream) : Coroutine(policy) {
    override suspend fun runLoop() {
        var read = 0
        while (true) {
            // Hand the last read count over and wait for the next buffer to fill.
            result = read
            val buffer = awaitBuffer() as ByteArray
            read = source.channel.readInto(buffer, offset, length)
            if (read == -1) {
                source.completion.finish()
                result = read
                return
            }
        }
    }
}
