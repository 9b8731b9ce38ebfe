/*
 * Wraps a ByteSource for a body of known length, counting bytes as they pass and reporting the end
 * of the body to an HttpExchange. The count is checked against contentLength, where -1 means no
 * limit. The exchange's finish runs at most once, from whichever comes first: construction with
 * length 0, reaching the length, end of stream, close, or an I/O failure. read and close share the
 * closed flag, and a read after close fails with an illegal-state error. Checked exceptions leave
 * read unchanged through rethrow.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class FixedLengthSource implements ByteSource {
    public final HttpExchange exchange;
    public final ByteSource delegate;
    public final long contentLength;
    public long bytesReceived;
    public boolean completed;
    public boolean firstRead;
    public boolean closed;

    public FixedLengthSource(HttpExchange exchange, ByteSource source, long expectedLength) {
        this.exchange = exchange;
        this.delegate = source;
        this.contentLength = expectedLength;
        this.firstRead = true;
        // A zero-length body is finished at once, before any read.
        if (expectedLength == 0L) {
            complete(null);
        }
    }

    @Override
    public final long read(long byteCount, Buffer2 buffer2) {
        try {
            if (!this.closed) {
                try {
                    // Up to byteCount bytes are read per call.
                    long bytesRead = this.delegate.read(byteCount, buffer2);
                    if (this.firstRead) {
                        this.firstRead = false;
                    }
                    if (bytesRead == -1L) {
                        complete(null);
                        return -1L;
                    }
                    long totalBytesRead = this.bytesReceived + bytesRead;
                    long expectedLength = this.contentLength;
                    // ProtocolException is an IOException, so the catch below routes it through
                    // complete. For example, with length 100 and 60 bytes so far, reading 50 more
                    // gives 110 and fails.
                    if (expectedLength != -1L && totalBytesRead > expectedLength) {
                        throw new ProtocolException("expected " + expectedLength + " bytes but received " + totalBytesRead);
                    }
                    this.bytesReceived = totalBytesRead;
                    // With contentLength -1 this never matches, since the running total is not
                    // negative. Completion then waits for end of stream or close.
                    if (totalBytesRead == expectedLength) {
                        complete(null);
                    }
                    return bytesRead;
                } catch (IOException e) {
                    // complete returns what the exchange hands back after finishing, or the same
                    // exception if finish already ran; that value is thrown.
                    throw complete(e);
                }
            }
            ExceptionThrowers.throwIllegalState("closed");
            return 0L;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public final Timeout timeout() {
        return this.delegate.timeout();
    }

    public final void closeDelegate() throws IOException {
        this.delegate.close();
    }

    @Override
    public final void close() throws IOException {
        if (this.closed) {
            return;
        }
        // Set before the delegate is closed, so a second close returns at once even if the first
        // one failed.
        this.closed = true;
        try {
            closeDelegate();
            complete(null);
        } catch (IOException e) {
            throw complete(e);
        }
    }

    // Reports the body as finished to the exchange once; later calls return the exception unchanged.
    public final IOException complete(IOException iOException) {
        if (this.completed) {
            return iOException;
        }
        this.completed = true;
        if (iOException == null && this.firstRead) {
            this.firstRead = false;
        }
        return this.exchange.finish(true, false, iOException);
    }

    @Override
    public final String toString() {
        return FixedLengthSource.class.getSimpleName() + "(" + this.delegate + ")";
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
