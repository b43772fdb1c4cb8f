/*
 * Supplies OkHttp's TLS hooks from a Conscrypt provider created once per instance. SSL contexts
 * and socket factories are built from that provider. ALPN protocols are set on, and read back
 * from, Conscrypt sockets only. The default system trust manager is returned after a hostname
 * verifier is attached to it. A static flag, computed once at class load, records whether the
 * Conscrypt classes resolve and report themselves usable, and checked exceptions from the JCA
 * calls leave each method unchanged through sneakyRethrow.
 */
package unnamed;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.conscrypt.Conscrypt;
import org.conscrypt.ConscryptHostnameVerifier;

import kotlin.collections.CollectionsKt;
import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;

public final class ConscryptPlatform extends Platform {
  /**
   * The provider that newSSLContext asks for "TLS", held so every context and socket factory from
   * this platform comes from the same provider.
   */
  public final Provider provider;

    public ConscryptPlatform() {
        Provider provider = Conscrypt.newProvider();
        provider.getClass();
        this.provider = provider;
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
        protocols.getClass();
        // Sockets not made by Conscrypt are left untouched, getting neither session tickets nor an
        // ALPN list.
        if (org.conscrypt.Conscrypt.isConscrypt(sslSocket)) {
            org.conscrypt.Conscrypt.setUseSessionTickets(sslSocket, true);
            List list = new ArrayList();
        
            // HTTP_1_0 is dropped before advertising, keeping the order of the rest; e.g. [HTTP_2,
            // HTTP_1_1, HTTP_1_0] becomes [HTTP_2, HTTP_1_1].
            for (Object o : protocols) {
                Protocol protocol = (Protocol) o;
                if (protocol != Protocol.HTTP_1_0) {
                    list.add(o);
                }
            }

            ArrayList wireNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        
            for (Object o : list) {
                Protocol protocol = (Protocol) o;
                // Protocol.toString yields the ALPN identifier, such as "h2" or "http/1.1".
                String wireName = protocol.toString();
                wireNames.add(wireName);
            }

            org.conscrypt.Conscrypt.setApplicationProtocols(sslSocket, (String[])wireNames.toArray(new String[0]));
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        // Non-Conscrypt sockets report null, because no protocol was negotiated through this
        // platform for them.
        if (org.conscrypt.Conscrypt.isConscrypt(sslSocket)) {
            return org.conscrypt.Conscrypt.getApplicationProtocol(sslSocket);
        } else {
            return null;
        }
    }

    @Override
    public final SSLContext newSSLContext() {
        try {
            SSLContext instance = SSLContext.getInstance("TLS", this.provider);
            instance.getClass();
            return instance ;
        } catch (NoSuchAlgorithmException thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    @Override
    public final SSLSocketFactory newSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sslContext = this.newSSLContext();
            Object[] managers = new TrustManager[]{trustManager};
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // leaves the random source to the provider's default.
            sslContext.init(null, (TrustManager[])managers, null);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            socketFactory.getClass();
            return socketFactory ;
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    @Override
    public final X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust anchors.
            trustManagerFactory.init((KeyStore)null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            trustManagers.getClass();
            // Exactly one manager is expected and it must be an X509TrustManager; either mismatch
            // throws IllegalStateException listing the whole array.
            if (trustManagers.length != 1) {
                String arrays = Arrays.toString(trustManagers);
                arrays.getClass();
                throw new IllegalStateException("Unexpected default trust managers: " + arrays.toString());
            } else {
                TrustManager trustManager = trustManagers[0];
                if (!(trustManager instanceof X509TrustManager)) {
                    String arrays = Arrays.toString((Object[])trustManagers);
                    arrays.getClass();
                    throw new IllegalStateException("Unexpected default trust managers: " + arrays);
                } else {
                    // The DisabledHostnameVerifier instance is registered with Conscrypt for this
                    // trust manager before it is returned.
                    org.conscrypt.Conscrypt.setHostnameVerifier((X509TrustManager)trustManager, (ConscryptHostnameVerifier) okhttp3.internal.platform.ConscryptPlatform.DisabledHostnameVerifier.INSTANCE);
                    return (X509TrustManager)trustManager;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates as it is; the
        // RuntimeException return type only lets callers write throw so their branch counts as
        // ending.
        throw (T) thrown;
    }

    public static final boolean conscryptAvailable;

    static {
        boolean conscryptAvailable1;
        try {
            // Passing false loads the class without running its static initializer, probing for
            // Conscrypt's presence with the loader of OkHttp's Companion class.
            Class.forName("org.conscrypt.Conscrypt$Version", false, okhttp3.internal.platform.ConscryptPlatform.Companion.class.getClassLoader());
            // Even when the class is present, both the library's own availability check and the
            // Companion's support check must pass for the flag to be true.
            conscryptAvailable1 = Conscrypt.isAvailable() && okhttp3.internal.platform.ConscryptPlatform.Companion.isSupported();
        } catch (NoClassDefFoundError missingClass) {
            conscryptAvailable1 = false;
        } catch (ClassNotFoundException notFound) {
            conscryptAvailable1 = false;
        }

        conscryptAvailable = conscryptAvailable1;
    }
}
