/*
 * An embedded HTTP server container that owns a handler list, a set of connectors and an attribute
 * map, and drives their start and stop. doStart reuses or installs a no-cache handler, registers
 * with the shared ShutdownMonitor, logs the build and fills the pre-encoded Server and
 * X-Powered-By header bytes. It then starts its beans and, only after that, its connectors. doStop
 * shuts the connectors down gracefully, stops them, stops the beans and unregisters from the
 * monitor. Both methods collect failures in a CompositeException, so every step runs before any
 * error is thrown.
 */
package unnamed;

import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HttpServer extends ContainerLifeCycle implements AttributeContainer
{
    public static final Logger2 LOG;
    public final AttributeMap attributes;
    /**
     * The copy-on-write list lets doStart and doStop iterate a snapshot without
     * ConcurrentModificationException, even if addConnector runs meanwhile.
     */
    public final CopyOnWriteArrayList connectors;
    public final DashboardDataProvider bufferPool;
    public volatile StateListener stateListener;
    public final HandlerList handlerList;
    public NoCacheHandler noCacheHandler;

    static {
        final String defaultName = LoggerRegistry.DEFAULT_NAME;
        LOG = LoggerRegistry.getLogger(HttpServer.class.getName());
    }

    public HttpServer() {
        this.attributes = new AttributeMap();
        this.connectors = new CopyOnWriteArrayList();
        this.bufferPool = new DashboardDataProvider(20);
        this.handlerList = new HandlerList();
        this.addBean((Object)this.handlerList);
        this.setServer(this);
    }

    /**
     * The connector must already point at this server through its server field. One bound to
     * another server, or to none, is rejected with IllegalArgumentException before anything is
     * added.
     */
    public final void addConnector(final Connector connector) {
        final HttpServer server = connector.server;
        if (server != this) {
            throw new IllegalArgumentException("Connector " + connector + " cannot be shared among server " + server + " and server " + this);
        }
        this.connectors.add(connector);
        this.addBean(connector);
    }

    @Override
    public final void doStart() {
        // A NoCacheHandler already registered as a bean is reused when the field is still unset.
        if (this.noCacheHandler == null) {
            this.noCacheHandler = (NoCacheHandler)this.getBean(NoCacheHandler.class);
        }
        if (this.noCacheHandler == null) {
            // This fallback runs only when no handler exists. updateBean replaces the previous
            // value, which is null here, with the new handler.
            final NoCacheHandler handler = new NoCacheHandler();
            handler.enabled = true;
            handler.preventCaching = true;
            handler.useExpires = false;
            handler.cacheControl = "must-revalidate,no-cache,no-store";
            final NoCacheHandler previous = this.noCacheHandler;
            this.updateBean((Object)previous, (Object)handler);
            this.noCacheHandler = handler;
            handler.setServer(this);
        }
        // This runs for both a reused and a new handler, so the handler ends up pointing at this
        // server either way.
        this.noCacheHandler.setServer(this);
        final Component[] elements = { this };
        final ShutdownMonitor monitor = ShutdownMonitorHolder.INSTANCE;
        synchronized (monitor) {
            // Registers this server with the process-wide monitor; doStop removes it again.
            monitor.lifeCycles.addAll(Arrays.asList(elements));
        }
        synchronized (monitor) {
            // The monitor thread starts at most once per monitor: a repeat start reports "Already
            // started". A null socket leaves started false, so a later start can try again.
            if (monitor.started) {
                monitor.fail("Already started");
            }
            else {
                final ServerSocket openSocket = monitor.openSocket();
                if (openSocket != null) {
                    monitor.started = true;
                    final Thread thread = new Thread((Runnable)new ShutdownRunnable(monitor, openSocket, 4, false));
                    // The thread is a daemon, so the monitor thread alone does not keep the JVM
                    // running.
                    thread.setDaemon(true);
                    thread.setName("ShutdownMonitor");
                    thread.start();
                }
            }
        }
        final String gitHash = JettyVersion.GIT_HASH;
        final String buildTimestamp = JettyVersion.BUILD_TIMESTAMP;
        final Logger2 log = HttpServer.LOG;
        // Falls back to java.version when java.runtime.version is not set.
        final Object[] value = { JettyVersion.VERSION, buildTimestamp, gitHash, System.getProperty("java.runtime.version", System.getProperty("java.version")) };
        log.info("jetty-{}; built: {}; git: {}; jvm {}", (Object[])value);
        if (!JettyVersion.STABLE) {
            log.warn("THIS IS NOT A STABLE RELEASE! DO NOT USE IN PRODUCTION!");
            log.warn("Download a stable release from https://download.eclipse.org/jetty/");
        }
        final String serverName = ServerInfo.SERVER_NAME;
        // Slots 1 to 3 of the shared table are overwritten on every start with Server only,
        // X-Powered-By only, and both lines together. Each line ends with CRLF and is encoded as
        // ISO-8859-1 bytes.
        final byte[][] encoded = PreEncodedHeaders.ENCODED;
        final String serverHeader = "Server: " + serverName + "\r\n";
        final Charset iso_8859_1 = StandardCharsets.ISO_8859_1;
        encoded[1] = serverHeader.getBytes(iso_8859_1);
        encoded[2] = ("X-Powered-By: " + serverName + "\r\n").getBytes(iso_8859_1);
        encoded[3] = ("Server: " + serverName + "\r\nX-Powered-By: " + serverName + "\r\n").getBytes(iso_8859_1);
        final CompositeException compositeException = new CompositeException();
        try {
            // A failure here is recorded rather than thrown, so it surfaces at throwIfAny together
            // with any later ones.
            super.doStart();
        }
        catch (Throwable t) {
            compositeException.add(t);
        }
        final ArrayList causes = compositeException.causes;
        // Connectors are only started when the server itself started cleanly
        if ((causes == null ? 0 : causes.size()) == 0) {
            for (final Connector connector : (CopyOnWriteArrayList<Connector>) this.connectors) {
                try {
                    ((ConnectorLifeCycle)connector).startConnector$jetty_core();
                }
                catch (Throwable t) {
                    compositeException.add(t);
                }
            }
        }
        // Throws only after every connector has been tried, so the "Started" line is logged only
        // on full success.
        compositeException.throwIfAny();
        HttpServer.LOG.info(String.format("Started @%dms", Uptime.getUptime()));
    }

    @Override
    public final void doStop() {
        final Logger2 log = HttpServer.LOG;
        if (log.isDebugEnabled()) {
            log.debug("doStop {}", this);
        }
        final CompositeException compositeException = new CompositeException();
        try {
            // Graceful phase: every connector's shutdown result is gathered first and awaited
            // together, before any connector is stopped.
            final ArrayList list = new ArrayList();
            for (final Connector connector : (CopyOnWriteArrayList<Connector>) this.connectors) {
                list.add(connector.shutdown());
            }
            this.awaitShutdown(list);
        }
        catch (Throwable t) {
            compositeException.add(t);
        }
        // Connectors are stopped even if the graceful phase failed.
        for (final Connector connector : (CopyOnWriteArrayList<Connector>) this.connectors) {
            try {
                ((ConnectorLifeCycle)connector).stop();
            }
            catch (Throwable t) {
                compositeException.add(t);
            }
        }
        try {
            super.doStop();
        }
        catch (Throwable t) {
            compositeException.add(t);
        }
        // Unregistering happens regardless of earlier failures; those are rethrown together
        // afterwards.
        final ShutdownMonitor monitor = ShutdownMonitorHolder.INSTANCE;
        synchronized (monitor) {
            monitor.lifeCycles.remove(this);
        }
        compositeException.throwIfAny();
    }

    /**
     * All four attribute methods delegate to the server's own AttributeMap. setAttribute takes the
     * value before the name.
     */
    @Override
    public final void setAttribute(final Object o, final String s) {
        this.attributes.setAttribute(o, s);
    }

    @Override
    public final Object getAttribute(final String s) {
        return this.attributes.getAttribute(s);
    }

    @Override
    public final void clearAttributes() {
        this.attributes.clearAttributes();
    }

    @Override
    public final void removeAttribute(final String s) {
        this.attributes.removeAttribute(s);
    }

    @Override
    public final void addManaged(final Component component) {
        // Connectors never become managed children; the loops in doStart and doStop start and stop
        // them explicitly.
        if (!(component instanceof Connector)) {
            super.addManaged(component);
        }
    }

    @Override
    public final String toString() {
        // Appends the library version in brackets to the inherited string, giving base[version].
        return TextHelpers.concatFourPlain(super.toString(), "[", JettyVersion.VERSION, "]");
    }
}
