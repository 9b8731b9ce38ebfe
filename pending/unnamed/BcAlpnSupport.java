/*
 * Adapts Bouncy Castle JSSE sockets to the SslProtocolAdapter contract for ALPN. Availability
 * comes from BcProvider.AVAILABLE, and the negotiated protocol is read back from the socket.
 * Configuration writes the offered protocol list into the socket's parameters.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.bouncycastle.jsse.BCSSLParameters;
import org.bouncycastle.jsse.BCSSLSocket;

public final class BcAlpnSupport implements SslProtocolAdapter {
    public static final AlpnNone INSTANCE = new AlpnNone();

    @Override
    public final boolean isSupportedSocket(SSLSocket socket) {
        return false;
    }

    @Override
    public final boolean isAvailable() {
        boolean available = BcProvider.AVAILABLE;
        return BcProvider.AVAILABLE;
    }

    @Override
    public final String getSelectedProtocol(SSLSocket socket) {
        String applicationProtocol = ((BCSSLSocket) socket).getApplicationProtocol();
        // A null or an empty negotiated protocol both become null, so callers see one "none
        // negotiated" value; the cast above throws ClassCastException for a socket that is not a
        // BCSSLSocket.
        if (applicationProtocol == null ? true : applicationProtocol.equals("")) {
            return null;
        }
        return applicationProtocol;
    }

    @Override
    public final void configureProtocols(SSLSocket socket, String str, List list) {
        // getClass throws NullPointerException on a null list before the socket is touched.
        list.getClass();
        if (!isSupportedSocket(socket)) {
            return;
        }
        BCSSLSocket bcSocket = (BCSSLSocket) socket;
        BCSSLParameters parameters = bcSocket.getParameters();
        AlpnConfig alpnConfig = AlpnConfig.INSTANCE;
        // The parameters are read, given the list as a String array, and written back with
        // setParameters.
        parameters.setApplicationProtocols((String[]) RangeUtils.copyOf(list).toArray(new String[0]));
        bcSocket.setParameters(parameters);
    }
}
