/*
 * Mutable set of HTTP client settings, prefilled with OkHttp's usual defaults, that build copies
 * onto a fresh OkHttpClient.Builder. Callers change the public fields between construction and
 * build. build reads them at call time, so later changes affect only clients built afterwards.
 */
package unnamed;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.tls.CertificateChainCleaner;
import okhttp3.internal.tls.OkHostnameVerifier;

public final class OkHttpClientBuilder {
    public ProxySelector proxySelector;
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;
    public CertificateChainCleaner certificateChainCleaner;
    public RouteDatabase routeDatabase;
    /**
     * Created once per settings object and handed to every client it builds, so repeated build
     * calls share one dispatcher and one connection pool.
     */
    public Dispatcher dispatcher = new Dispatcher();
    public ConnectionPool connectionPool = new ConnectionPool();
    /**
     * Raw lists; build casts each entry to Interceptor, so a wrong entry fails with
     * ClassCastException at build time.
     */
    public final ArrayList interceptors = new ArrayList<>();
    public final ArrayList networkInterceptors = new ArrayList<>();
    public EventListener.Factory eventListenerFactory = Util.asFactory(EventListener.NONE);
    public boolean retryOnConnectionFailure = true;
    public Authenticator authenticator;
    public boolean followRedirects;
    public boolean followSslRedirects;
    public CookieJar cookieJar;
    public Dns dns;
    public Authenticator proxyAuthenticator;
    public SocketFactory socketFactory;
    public List connectionSpecs;
    public List protocols;
    public HostnameVerifier hostnameVerifier;
    public CertificatePinner certificatePinner;
    public int connectTimeout;
    public int readTimeout;
    public int writeTimeout;
    public long minWebSocketMessageSize;

    public OkHttpClientBuilder() {
        // The same NONE authenticator serves both origin and proxy challenges until either field
        // is replaced.
        Authenticator none = authenticator = Authenticator.NONE;
        followRedirects = true;
        followSslRedirects = true;
        cookieJar = CookieJar.NO_COOKIES;
        dns = Dns.SYSTEM;
        proxyAuthenticator = none;
        SocketFactory factory = SocketFactory.getDefault();
        socketFactory = factory;
        connectionSpecs = OkHttpClient.Companion.getDEFAULT_CONNECTION_SPECS$okhttp();
        protocols = OkHttpClient.Companion.getDEFAULT_PROTOCOLS$okhttp();
        hostnameVerifier = OkHostnameVerifier.INSTANCE;
        certificatePinner = CertificatePinner.DEFAULT;
        // Timeouts are in milliseconds, so each defaults to 10 seconds; build passes them with
        // TimeUnit.MILLISECONDS.
        connectTimeout = 10000;
        readTimeout = 10000;
        writeTimeout = 10000;
        // Passed to OkHttp as the minimum WebSocket message size to compress, 1024 bytes by
        // default.
        minWebSocketMessageSize = 1024L;
    }

    /**
     * The OkHttp client these settings describe. Unset TLS settings, proxy selector and route
     * database are left to OkHttp's own defaults.
     */
    public final OkHttpClient build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectionPool(connectionPool)
                .eventListenerFactory(eventListenerFactory)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .authenticator(authenticator)
                .followRedirects(followRedirects)
                .followSslRedirects(followSslRedirects)
                .cookieJar(cookieJar)
                .dns(dns)
                .proxyAuthenticator(proxyAuthenticator)
                .socketFactory(socketFactory)
                .connectionSpecs(connectionSpecs)
                .protocols(protocols)
                .hostnameVerifier(hostnameVerifier)
                .certificatePinner(certificatePinner)
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .minWebSocketMessageToCompress(minWebSocketMessageSize);
        // Interceptors are added in list order, and application interceptors go in before network
        // ones; OkHttp keeps the two kinds in separate chains.
        for (Object interceptor : interceptors) {
            builder.addInterceptor((Interceptor) interceptor);
        }
        for (Object interceptor : networkInterceptors) {
            builder.addNetworkInterceptor((Interceptor) interceptor);
        }
        if (proxySelector != null) {
            builder.proxySelector(proxySelector);
        }
        // Both the socket factory and the trust manager must be set. With only one of them,
        // neither is applied and OkHttp's default TLS setup stays.
        if (sslSocketFactory != null && trustManager != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }
        return builder.build();
    }
}
