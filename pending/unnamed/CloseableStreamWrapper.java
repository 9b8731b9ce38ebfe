/*
 * Abstract InputStream wrapper that holds a source stream and an int limit. Subclasses supply the
 * reading. releaseSource marks a ClosableStream source closed, then releases it.
 */
package unnamed;

import java.io.InputStream;

public abstract class CloseableStreamWrapper extends InputStream {
    public final int limit;
    public final InputStream source;

    public CloseableStreamWrapper(InputStream source, int limit) {
        this.source = source;
        this.limit = limit;
    }

    public final void releaseSource() {
        InputStream inputStream = this.source;
        // Sources of any other type are left as they are.
        if (inputStream instanceof ClosableStream) {
            ClosableStream stream = (ClosableStream) inputStream;
            stream.closed = true;
            stream.release();
        }
    }
}
