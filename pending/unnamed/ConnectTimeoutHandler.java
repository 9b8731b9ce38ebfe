/*
 * Watches one pending non-blocking socket connect. Registering attaches the handler to the channel
 * for connect readiness on a selector, and when the configured connect timeout is positive the
 * constructor also schedules the handler to run after that many milliseconds. Both a timeout and a
 * registration error go through fail. Its compare-and-set on failed makes the cancel, the close
 * and the connectionFailed callback happen at most once, however many failures race.
 */
package unnamed;

import java.net.SocketTimeoutException;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectTimeoutHandler implements SelectableTask, Runnable {
    public final SelectorWorker selectorWorker;
    public final AtomicBoolean failed;
    public final SocketChannel channel;
    public final ConcurrentHashMap context;
    public final Cancellable timeout;

    public ConnectTimeoutHandler(SelectorWorker selectorWorker, SocketChannel socketChannel, ConcurrentHashMap concurrentHashMap) {
        this.selectorWorker = selectorWorker;
        this.failed = new AtomicBoolean();
        this.channel = socketChannel;
        this.context = concurrentHashMap;
        SelectorConfig config = selectorWorker.config;
        long connectTimeout = config.connectTimeout;
        // A zero or negative connect timeout schedules nothing and leaves timeout null, which fail
        // checks before cancelling.
        this.timeout = connectTimeout > 0 ? config.scheduler.schedule(this, connectTimeout, TimeUnit.MILLISECONDS) : null;
    }

    public final void fail(Throwable cause) {
        if (this.failed.compareAndSet(false, true)) {
            Cancellable cancellable = this.timeout;
            if (cancellable != null) {
                // Cancels the pending timer so a failure reported by registration is not followed
                // by a second timeout failure.
                cancellable.cancel();
            }
            SocketChannel socketChannel = this.channel;
            SocketCloser.closeQuietly(socketChannel);
            this.selectorWorker.config.connectionFailed(socketChannel, cause, this.context);
        }
    }

    @Override
    public final void register(Selector selector) {
        try {
            // Interest set 8 is SelectionKey.OP_CONNECT, and the handler itself is the attachment,
            // so the selector can find it when the connect becomes ready.
            this.channel.register(selector, 8, this);
        } catch (Throwable th) {
            fail(th);
        }
    }

    @Override
    public final void run() {
        this.selectorWorker.config.getClass();
        SocketChannel socketChannel = this.channel;
        // The timer only fails the channel if it is still connecting when the timer fires; a
        // connect that already finished is left alone.
        if (socketChannel.isConnectionPending()) {
            Logger2 logger2 = SelectorWorker.LOG;
            if (logger2.isDebugEnabled()) {
                logger2.debug("Channel {} timed out while connecting, closing it", socketChannel);
            }
            fail(new SocketTimeoutException("Connect Timeout"));
        }
    }

    @Override
    public final String toString() {
        return String.format("Connect@%x{%s,%s}", Integer.valueOf(hashCode()), this.channel, this.context);
    }
}
