/*
 * X509TrustManager that forwards each client and server certificate check to the platform's
 * default X509 trust manager, looked up once per instance when its field is initialized. If none
 * is found, both checks throw CertificateException and getAcceptedIssuers returns an empty array.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager
implements X509TrustManager {
    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    // Certificates are checked against the platform's default trust store.
    private static X509TrustManager findPlatformTrustManager() {
        try {
            // Calling init with a null KeyStore selects the default store; the first
            // X509TrustManager among the returned managers is taken.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore)null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager)manager;
                }
            }
        }
        catch (GeneralSecurityException e) {
            // A lookup failure returns null instead of propagating, so the error shows up at the
            // first certificate check.
            return null;
        }
        return null;
    }

    private X509TrustManager requireTrustManager() throws CertificateException {
        // Each check passes through here, so a missing platform manager rejects the chain rather
        // than skipping validation.
        if (this.platformTrustManager == null) {
            throw new CertificateException("No platform trust manager available");
        }
        return this.platformTrustManager;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.requireTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.requireTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        if (this.platformTrustManager == null) {
            return new X509Certificate[0];
        }
        return this.platformTrustManager.getAcceptedIssuers();
    }
}
