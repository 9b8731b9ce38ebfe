/*
 * Gives blocking InputStream access to a RequestBody channel. Reads go through one shared
 * StreamPump: the caller's offset and length are set on the pump, then pull fills the array. Both
 * reads and close are synchronized, so one reader's offset and length cannot be overwritten by
 * another. Close cancels the source, completes the deferred if needed, releases the pump's handle
 * and ends a waiting pump with a cancellation.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CancellationException;

public final class CoroutineInputStream extends InputStream {
    public final StreamPump buffer;
    public final RequestBody source;
    public final ErrorPolicy deferred;
    /**
     * One-byte buffer created on the first single-byte read and reused by later ones.
     */
    public byte[] singleByte;

    public CoroutineInputStream(PolicyConfig parent, RequestBody source) {
        source.getClass();
        this.source = source;
        this.deferred = new ErrorPolicy(parent);
        this.buffer = new StreamPump(parent, this);
    }

    @Override // InputStream
    public final int available() {
        // Reports what the source can read right now, which requires the source to be a
        // BufferPool.
        return ((BufferPool) this.source).availableForRead();
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final synchronized void close() throws IOException {
        super.close();
        ChannelUtils.cancel(this.source);
        // The completion check keeps a second close from completing the deferred again.
        if (!this.deferred.isCompleted())
            this.deferred.complete(null);
        StreamPump pump = this.buffer;
        DisposableHandle handle = pump.handle;
        if (handle != null)
            handle.dispose();
        Resumable continuation = pump.continuation;
        // A pump still waiting for data is resumed with this failure, so it ends with "Stream
        // closed" instead of blocking.
        Failure failure = new Failure(new CancellationException("Stream closed"));
        continuation.resumeWith(failure);
    }

    @Override // InputStream
    public final synchronized int read() {
        byte[] source = this.singleByte;
        if (source == null) {
            source = new byte[1];
            this.singleByte = source;
        }
        StreamPump pump = this.buffer;
        pump.offset = 0;
        pump.length = 1;
        // pull returns the number of bytes read, or -1 at end of stream.
        int i = pump.pull(source);
        if (i == -1) {
            return -1;
        }
        if (i != 1) {
            throw new IllegalStateException(("Expected a single byte or EOF. Got " + i + " bytes.").toString());
        }
        // Masking turns a signed byte into the 0..255 range InputStream requires: byte -1 becomes
        // 255.
        return source[0] & 0xFF;
    }

    @Override // InputStream
    public final synchronized int read(byte[] array, int offset, int length) {
        StreamPump pump = this.buffer;
        // Throws a NullPointerException early when array is null.
        array.getClass();
        pump.offset = offset;
        pump.length = length;
        return pump.pull(array);
    }
}
