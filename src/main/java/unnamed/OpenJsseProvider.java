/*
 * Supplies OkHttp with TLS plumbing from the OpenJSSE provider: SSL contexts, the default trust
 * manager and ALPN negotiation all come from it. isSupported is computed once at class load by
 * looking for the OpenJSSE class. Callers can check it before constructing, since each instance
 * creates its own provider. Sockets that are not OpenJSSE sockets get the base Platform behavior.
 */
package unnamed;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.openjsse.net.ssl.OpenJSSE;

import okhttp3.internal.platform.OpenJSSEPlatform;
import okhttp3.internal.platform.Platform;

public final class OpenJsseProvider extends Platform {
    public static final boolean isSupported;
    public final Provider provider = new OpenJSSE();

    static {
        boolean supported;
        try {
            // Passing false loads the class without running its static initializers; the lookup
            // uses the class loader of OpenJSSEPlatform.Companion.
            Class.forName("org.openjsse.net.ssl.OpenJSSE", false, OpenJSSEPlatform.Companion.class.getClassLoader());
            supported = true;
        } catch (ClassNotFoundException unused) {
            supported = false;
        }
        isSupported = supported;
    }

    @Override
    public final SSLContext newSSLContext() {
        try {
            SSLContext instance = SSLContext.getInstance("TLSv1.3", this.provider);
            instance.getClass();
            return instance;
        } catch (NoSuchAlgorithmException thrown) {
            // The checked exception is rethrown unchanged, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm(), this.provider);
            // A null KeyStore makes the factory use its default trust source.
            instance.init((KeyStore) null);
            TrustManager[] trustManagers = instance.getTrustManagers();
            TrustManager[] trustManagerArr = trustManagers;
            // Exactly one X509 trust manager is required; none, two, or one of another type ends
            // in IllegalStateException listing what was found.
            if (trustManagerArr.length == 1) {
                TrustManager trustManager = trustManagerArr[0];
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new IllegalStateException("Unexpected default trust managers: " + Arrays.toString(trustManagerArr));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        // An OpenJSSE socket reports its negotiated application protocol (none is null).
        if (sslSocket instanceof org.openjsse.javax.net.ssl.SSLSocket) {
            String protocol = ((org.openjsse.javax.net.ssl.SSLSocket) sslSocket).getApplicationProtocol();
            // An empty name is treated like null, so both mean no protocol was negotiated.
            return protocol == null || protocol.isEmpty() ? null : protocol;
        }
        return super.getSelectedProtocol(sslSocket);
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
        // Fails fast on a null protocol list.
        protocols.getClass();
        // OpenJSSE sockets are offered the protocols' ALPN names; other sockets go to the default.
        if (sslSocket instanceof org.openjsse.javax.net.ssl.SSLSocket) {
            // If the parameters are not OpenJSSE parameters, no protocols are offered.
            if (sslSocket.getSSLParameters() instanceof org.openjsse.javax.net.ssl.SSLParameters sslParameters) {
                // Changed parameters only take effect once written back to the socket.
                sslParameters.setApplicationProtocols((String[]) Platform.Companion.alpnProtocolNames(protocols).toArray(new String[0]));
                sslSocket.setSSLParameters(sslParameters);
            }
        } else {
            super.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}
