/*
 * Adapts a ByteBuffer it was given as an OutputStream; close and flush do nothing because every
 * write goes straight into the buffer.
 */
package unnamed;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class ByteBufferOutputStream extends OutputStream {
    public final ByteBuffer buffer;

    public ByteBufferOutputStream(ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }

    @Override // java.io.OutputStream, java.io.Flushable
    public final void flush() {
    }

    @Override // java.io.OutputStream
    public final void write(int i) {
        byte b = (byte) i;
        ByteBuffer byteBuffer = this.buffer;
        // The captured state is handed back to BufferState.restore in finally, so the restore runs
        // even when put throws, for example BufferOverflowException on a full buffer.
        int state = BufferState.capture(byteBuffer);
        try {
            byteBuffer.put(b);
        } finally {
            BufferState.restore(byteBuffer, state);
        }
    }

    @Override // java.io.OutputStream
    public final void write(byte[] bytes, int offset, int length) {
        ByteBuffer byteBuffer = this.buffer;
        int state = BufferState.capture(byteBuffer);
        try {
            byteBuffer.put(bytes, offset, length);
        } finally {
            BufferState.restore(byteBuffer, state);
        }
    }

    @Override // java.io.OutputStream
    public final void write(byte[] bytes) {
        // Delegates with offset 0 and the full array length, so a null array fails here on
        // bytes.length.
        write(bytes, 0, bytes.length);
    }
}
