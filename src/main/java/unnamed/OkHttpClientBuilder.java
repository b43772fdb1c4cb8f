package unnamed;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class OkHttpClientBuilder {
    /**
     * proxySelector, sslSocketFactory, trustManager, certificateChainCleaner and routeDatabase
     * stay null after construction.
     */
    public ProxySelector proxySelector;
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;
    public ChainCleaner certificateChainCleaner;
    public PluginHost routeDatabase;
    public AddressChanger dispatcher = new AddressChanger(6);
    public PluginHost connectionPool = new PluginHost(3);
    /**
     * The interceptor lists are final and start empty. Callers add to them in place.
     */
    public final ArrayList interceptors = new ArrayList<>();
    public final ArrayList networkInterceptors = new ArrayList<>();
    public EventListenerFactory eventListenerFactory = new EventListenerFactory(10);
    public boolean retryOnConnectionFailure = true;
    public MessageCodec authenticator;
    public boolean followRedirects;
    public boolean followSslRedirects;
    public MessageCodec cookieJar;
    public MessageCodec dns;
    public MessageCodec proxyAuthenticator;
    public SocketFactory socketFactory;
    public List connectionSpecs;
    public List protocols;
    public HostVerifier hostnameVerifier;
    public CertPinner certificatePinner;
    public int connectTimeout;
    public int readTimeout;
    public int writeTimeout;
    public long minWebSocketMessageSize;

    /**
     * Defaults follow redirects, including across TLS. Each timeout is 10000 ms, which is 10 s.
     * The minimum WebSocket message size is 1024 bytes.
     */
    public OkHttpClientBuilder() {
        // One NONE instance serves as both authenticator and proxyAuthenticator.
        MessageCodec none = authenticator = MessageCodec.NONE;
        followRedirects = true;
        followSslRedirects = true;
        cookieJar = MessageCodec.NO_COOKIES;
        dns = MessageCodec.SYSTEM;
        proxyAuthenticator = none;
        SocketFactory factory = SocketFactory.getDefault();
        socketFactory = factory;
        connectionSpecs = HttpClient.DEFAULT_CONNECTION_SPECS;
        protocols = HttpClient.DEFAULT_PROTOCOLS;
        hostnameVerifier = HostVerifier.INSTANCE;
        certificatePinner = CertPinner.DEFAULT;
        connectTimeout = 10000;
        readTimeout = 10000;
        writeTimeout = 10000;
        minWebSocketMessageSize = 1024L;
    }
}
