/*
 * Moves bytes into a segmented Buffer2 in one of two ways, chosen by kind. Kind 0 forwards read
 * and close to another StreamSource between enter and exit of an AsyncTimeout, and turns a
 * timed-out call into the timeout's exception. Any other kind checks a Timeout, then reads from an
 * InputStream straight into the buffer's tail segment and keeps the buffer's size in step with the
 * bytes copied. Checked exceptions leave read and close unchanged through rethrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class StreamSource implements ByteSource {
    public final int kind;
    public final Object primary;
    public final Object secondary;

    // Kind 0: primary is an AsyncTimeout guarding the StreamSource in secondary.
    // Otherwise: primary is an InputStream read under the Timeout in secondary.
    public StreamSource(Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final long read(long byteCount, Buffer2 buffer2) {
        try {
            switch (this.kind) {
                case 0: {
                    AsyncTimeout timeout = (AsyncTimeout) this.primary;
                    StreamSource delegate = (StreamSource) this.secondary;
                    // enter must come before the delegate call, and exit must run on every path,
                    // so the timer ends whether the read returns or throws.
                    timeout.enter();
                    long bytesRead;
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            bytesRead = delegate.read(byteCount, buffer2);
                        } catch (IOException e) {
                            // If the call timed out, an I/O error is replaced by the timeout's
                            // exception built from it; otherwise the error passes on as it is.
                            throw timeout.exit() ? timeout.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        timeout.exit();
                        throw th;
                    }
                    // A read that returned but ran past the deadline still fails, with a timeout
                    // exception built from null.
                    if (timeout.exit()) {
                        throw timeout.newTimeoutException(null);
                    }
                    return bytesRead;
                }
                default:
                    try {
                        ((Timeout) this.secondary).throwIfReached();
                        // Asks for a tail segment with at least one free byte, so maxToCopy is
                        // positive whenever byteCount is.
                        Segment segment = buffer2.writableSegment(1);
                        // Copies no more than byteCount and the free room in the tail segment. For
                        // example, limit 8000 allows at most 192 bytes.
                        int maxToCopy = (int) Math.min(byteCount, 8192 - segment.limit);
                        int read = ((InputStream) this.primary).read(segment.data, segment.limit, maxToCopy);
                        long result;
                        if (read == -1) {
                            // At end of stream, a segment that holds no bytes is taken off the
                            // head and returned to SegmentPool, so the buffer keeps no empty
                            // segment.
                            if (segment.pos == segment.limit) {
                                buffer2.head = segment.pop();
                                SegmentPool.recycle(segment);
                            }
                            result = -1L;
                        } else {
                            // limit and size move together, so the buffer's total matches the
                            // bytes its segments hold.
                            segment.limit += read;
                            long size = buffer2.size;
                            result = read;
                            buffer2.size = size + result;
                        }
                        return result;
                    } catch (AssertionError e) {
                        // An AssertionError is turned into an IOException only when
                        // isSocketNameError accepts it; any other is rethrown unchanged.
                        if (ContinuationIntercepts.isSocketNameError(e)) {
                            throw new IOException(e);
                        }
                        throw e;
                    }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public final Timeout timeout() {
        switch (this.kind) {
            case 0:
                // Kind 0 exposes the AsyncTimeout that guards the delegate; other kinds expose the
                // Timeout checked before each read.
                return (AsyncTimeout) this.primary;
            default:
                return (Timeout) this.secondary;
        }
    }

    @Override
    public final void close() {
        try {
            switch (this.kind) {
                case 0: {
                    AsyncTimeout timeout = (AsyncTimeout) this.primary;
                    StreamSource delegate = (StreamSource) this.secondary;
                    // Closing the delegate is timed the same way as a read.
                    timeout.enter();
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            delegate.close();
                        } catch (IOException e) {
                            throw timeout.exit() ? timeout.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        timeout.exit();
                        throw th;
                    }
                    if (timeout.exit()) {
                        throw timeout.newTimeoutException(null);
                    }
                    return;
                }
                default:
                    ((InputStream) this.primary).close();
                    return;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                return "AsyncTimeout.source(" + ((StreamSource) this.secondary) + ")";
            default:
                return "source(" + ((InputStream) this.primary) + ")";
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
