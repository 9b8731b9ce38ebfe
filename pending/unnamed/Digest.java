/*
 * Hashes the bytes held by a shared DigestState with a named MessageDigest algorithm, without
 * consuming them. compute locks the state, copies its buffer chain link by link, and wraps the
 * copy in a ByteSource. It then loops: read into a pooled ByteBuffer, flip it, feed it to the
 * digest and clear it, until the source reports end of input or a read returns -1. The borrowed
 * ByteBuffer goes back to its pool and the ByteSource is released on both the normal and the
 * failing paths. Digest itself only wraps the state, and close, equality and hashing delegate to
 * it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.Closeable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digest implements Closeable {
    public final DigestState state;

    public Digest(DigestState digestState) {
        this.state = digestState;
    }

    /**
     * The lock on state is held for the whole hash, so no other code synchronized on it can change
     * the chain mid-read. A null or empty head takes the ByteSource.EMPTY path and yields the
     * algorithm's hash of zero bytes.
     */
    public static final byte[] compute(DigestState state, String algorithm) throws NoSuchAlgorithmException {
        try {
            byte[] digest;
            synchronized (state) {
                PooledBuffer pooledBuffer = state.head;
                if (pooledBuffer == null) {
                    pooledBuffer = PooledBuffer.emptyBuffer;
                }

                ByteSource byteSource;
                if (pooledBuffer == PooledBuffer.emptyBuffer) {
                    byteSource = ByteSource.EMPTY;
                } else {
                    // Read from a copy of the buffer chain so the state keeps its data
                    PooledBuffer duplicate = pooledBuffer.duplicate();
                    PooledBuffer tail = duplicate;
                    // Each later link is duplicated and appended to the copy's tail, so a chain of
                    // three buffers gives a parallel chain of three duplicates for the ByteSource
                    // to read.
                    for (PooledBuffer next = pooledBuffer.getNext(); next != null; next = next.getNext()) {
                        PooledBuffer copy = next.duplicate();
                        tail.setNext(copy);
                        tail = copy;
                    }
                    byteSource = new ByteSource(duplicate, state.pool);
                }

                MessageDigest messageDigest;
                ByteBuffer byteBuffer;
                // If the algorithm name is unknown or no buffer can be borrowed, the source is
                // released before the exception leaves, since nothing else will release it.
                try {
                    messageDigest = MessageDigest.getInstance(algorithm);
                    byteBuffer = (ByteBuffer) ByteBufferPools.BUFFERS.borrow();
                } catch (Throwable th) {
                    byteSource.release();
                    throw th;
                }
                try {
                    while (!byteSource.getEndOfInput()) {
                        if (SourceReader.read(byteSource, byteBuffer) == -1) {
                            break;
                        }
                        ((Buffer) byteBuffer).flip();
                        messageDigest.update(byteBuffer);
                        ((Buffer) byteBuffer).clear();
                    }
                    digest = messageDigest.digest();
                } catch (Throwable th) {
                    try {
                        ByteBufferPools.BUFFERS.recycle(byteBuffer);
                        throw th;
                    } catch (Throwable failure) {
                        byteSource.release();
                        throw failure;
                    }
                }
                // The buffer is recycled before the source is released, and a failing recycle
                // still releases the source.
                try {
                    ByteBufferPools.BUFFERS.recycle(byteBuffer);
                } catch (Throwable th) {
                    byteSource.release();
                    throw th;
                }
                byteSource.release();
            }
            return digest;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void close() {
        this.state.close();
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Digest) && Intrinsics.areEqual(this.state, ((Digest) obj).state);
    }

    @Override
    public final int hashCode() {
        return this.state.hashCode();
    }

    @Override
    public final String toString() {
        return "Digest(state=" + this.state + ")";
    }

    /**
     * Lets a checked Throwable escape without being declared, through an unchecked generic cast;
     * the return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
