/*
 * OkHttp socket adapter for TLS sockets that Conscrypt owns. It recognises those sockets, sets
 * session tickets and the offered application protocols on them, and reads back the negotiated
 * protocol. The trust manager and socket factory checks use SocketAdapter's default
 * implementations.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;

public final class ConscryptAdapter implements SocketAdapter {
	/**
	 * The factory comes from OkHttp's own ConscryptSocketAdapter, not from this class.
	 */
	public static final DeferredSocketAdapter.Factory instance = ConscryptSocketAdapter.Companion.getFactory();

	@Override
	public final boolean matchesSocket(SSLSocket socket) {
		return Conscrypt.isConscrypt(socket);
	}

	@Override
	public final String getSelectedProtocol(SSLSocket socket) {
		// Returns null for any socket that Conscrypt does not own.
		if (matchesSocket(socket)) {
			return Conscrypt.getApplicationProtocol(socket);
		}
		return null;
	}

	@Override
	public final boolean isSupported() {
		// Reads the shared availability flag rather than probing for Conscrypt on each call.
		return ConscryptPlatform.conscryptAvailable;
	}

	@Override
	public final void configureTlsExtensions(SSLSocket socket, String hostname, List list) {
		// Sockets not owned by Conscrypt are left untouched. For Conscrypt sockets, session
		// tickets are enabled and the protocol names from list are offered.
		if (matchesSocket(socket)) {
			Conscrypt.setUseSessionTickets(socket, true);
			Platform.Companion platformSupport = Platform.Companion;
			// alpnProtocolNames turns OkHttp's protocol list into wire names and leaves out
			// HTTP/1.0, so [HTTP_1_0, HTTP_2, HTTP_1_1] offers [h2, http/1.1].
			Conscrypt.setApplicationProtocols(socket, (String[]) platformSupport.alpnProtocolNames(list).toArray(new String[0]));
		}
	}

	@Override
	public final X509TrustManager trustManager(SSLSocketFactory sslSocketFactory) {
		// Both this method and matchesSocketFactory use SocketAdapter's default implementations.
		return SocketAdapter.DefaultImpls.trustManager(this, sslSocketFactory);
	}

	@Override
	public final boolean matchesSocketFactory(SSLSocketFactory sslSocketFactory) {
		return SocketAdapter.DefaultImpls.matchesSocketFactory(this, sslSocketFactory);
	}
}
