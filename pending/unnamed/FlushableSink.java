/*
 * Closeable, flushable sink that writes chunks from a buffer and exposes a timeout.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;

public interface FlushableSink extends Closeable, Flushable {
    @Override
    void close();

    @Override
    void flush();

    Timeout getTimeout();

    void writeChunk(long length, Buffer2 buffer);
}
