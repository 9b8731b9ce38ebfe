/*
 * ProxySelector that sends every connection direct by returning a single NO_PROXY entry for any
 * non-null URI and ignoring connection failures; one shared instance serves all callers.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {

    public static final NoProxySelector instance = new NoProxySelector();

    @Override
    public final List<Proxy> select(URI uri) {
        if (uri == null) {
            // A null URI is reported through ExceptionThrowers rather than mapped to a proxy.
            ExceptionThrowers.throwIllegalArgumentMessage("uri must not be null");
            return null;
        }
        return CollectionsKt.listOf(Proxy.NO_PROXY);
    }

    @Override
    public final void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }

}
