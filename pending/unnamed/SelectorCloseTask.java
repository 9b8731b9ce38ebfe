/*
 * Runs against a Selector to shut down resources in one of three ways, chosen by mode, and then
 * counts down a one-shot latch. Mode 0 closes the connection or channel attached to every valid
 * key. Mode 1 only sets the owner's stopped flag. Any other mode closes every Closeable
 * attachment, clears the owner's selector field and closes the selector itself.
 */
package unnamed;

import java.io.Closeable;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.concurrent.CountDownLatch;

public final class SelectorCloseTask implements SelectableTask {

    public final int mode;

    public final SelectorManager owner;
    public final CountDownLatch latch;

    /**
     * All three branches set the same fields; mode only changes what closeAll does.
     */
    public SelectorCloseTask(SelectorManager owner, int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
                this.owner = owner;
                this.latch = new CountDownLatch(1);
                break;
            case 1:
                this.owner = owner;
                this.latch = new CountDownLatch(1);
                break;
            default:
                this.owner = owner;
                this.latch = new CountDownLatch(1);
                break;
        }
    }

    @Override
    public final void closeAll(Selector selector) {
        switch (mode) {
            case 0:
                Logger2 logger2 = SelectorManager.LOG;
                if (logger2.isDebugEnabled()) {
                    logger2.debug("Closing {} connections on {}", selector.keys().size(), owner);
                }
                for (SelectionKey selectionKey : selector.keys()) {
                    if (selectionKey != null && selectionKey.isValid()) {
                        Object attachment = selectionKey.attachment();
                        // A ManagedChannel that has a connection has the connection closed;
                        // otherwise the channel itself is closed, and attachments of other types
                        // are skipped.
                        ManagedChannel channel = attachment instanceof ManagedChannel ? (ManagedChannel) attachment : null;
                        Closeable closeable = channel;
                        if (channel != null) {
                            ChannelConnection connection = channel.connection;
                            if (connection != null) {
                                closeable = connection;
                            }
                        }
                        if (closeable != null) {
                            SocketCloser.closeQuietly(closeable);
                        }
                    }
                }
                // Each branch counts down as its last step, so a thread waiting on latch resumes
                // only after that branch's closing work.
                this.latch.countDown();
                return;
            case 1:
                // Mode 1 closes nothing; it only sets the owner's stopped flag.
                this.owner.stopped.set(true);
                this.latch.countDown();
                return;
            default:
                // Unlike mode 0, keys here are not checked for validity, and any Closeable
                // attachment is closed directly.
                for (SelectionKey selectionKey2 : selector.keys()) {
                    if (selectionKey2 != null) {
                        Object attachment2 = selectionKey2.attachment();
                        if (attachment2 instanceof Closeable) {
                            SocketCloser.closeQuietly((Closeable) attachment2);
                        }
                    }
                }
                this.owner.selector = null;
                SocketCloser.closeQuietly(selector);
                this.latch.countDown();
                return;
        }
    }
}
