/*
 * Ties selector events to a ServerAcceptor. It adds and removes channels in the acceptor's
 * connection set, builds a StreamConnection for each channel from a connection factory, and
 * creates socket sessions using the acceptor's scheduler and timeout. Newly accepted sockets are
 * handed back to the acceptor for setup.
 */
package unnamed;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.Executor;

public final class SelectorManagerAdapter extends SelectorConfig {

    public final ServerAcceptor owner;

    public SelectorManagerAdapter(ServerAcceptor acceptor, Executor executor, ThreadPoolScheduler scheduler) {
        super(executor, scheduler, -1);
        this.owner = acceptor;
    }

    @Override
    public final void onAdd(ManagedChannel channel) {
        this.owner.connections.add(channel);
    }

    @Override
    public final void onRemove(ManagedChannel channel) {
        this.owner.connections.remove(channel);
    }

    @Override
    public final BaseConnection createConnection(ManagedChannel channel, Object attachment) {
        ServerAcceptor acceptor = this.owner;
        // Once the acceptor is started, its default factory is used. Before that, the factory
        // registered under factoryKey is looked up instead.
        ConnectionMaker maker = (ConnectionMaker) (acceptor.isStarted() ? acceptor.defaultFactory : acceptor.factoryFor(acceptor.factoryKey));
        BaseConnection connection = new StreamConnection(maker.settings, acceptor, channel, maker.variant);
        // The factory's settings, variant and option are copied onto the new connection.
        connection.option = maker.option;
        // Listener beans are read from the acceptor first, then from the factory.
        Iterator it = acceptor.beansOf(ConnectionListener.class).iterator();
        while (it.hasNext()) {
            if (it.next() != null) {
                Checks.failCast();
                return null;
            }
            connection.listeners.add(null);
        }
        Iterator it2 = maker.beansOf(ConnectionListener.class).iterator();
        while (it2.hasNext()) {
            if (it2.next() != null) {
                Checks.failCast();
                return null;
            }
            connection.listeners.add(null);
        }
        return connection;
    }

    @Override
    public final ChannelSession createSession(SelectorLoop selector, SelectableChannel selectableChannel, SelectionKey selectionKey) {
        // The channel is cast to SocketChannel, so other channel kinds fail here. The timeout is
        // read from the acceptor each time a session is created.
        ChannelSession session = new ChannelSession((SocketChannel) selectableChannel, selector, selectionKey, this.owner.scheduler);
        session.setTimeout(this.owner.timeout);
        return session;
    }

    public final String toString() {
        return "SelectorManager@" + this.owner;
    }

    @Override
    public final void configureSocket(SocketChannel channel) throws IOException {
        this.owner.onAccepted(channel);
    }
}
