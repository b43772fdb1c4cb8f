package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptPlatform2 implements SocketPlatform {
	public static final ConscryptAdapterFactory instance = new ConscryptAdapterFactory();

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
		boolean available = ConscryptPlatform.conscryptAvailable;
		// Reads the shared availability flag rather than probing for Conscrypt on each call.
		return ConscryptPlatform.conscryptAvailable;
	}

	@Override
	public final void configureTlsExtensions(SSLSocket socket, String hostname, List list) {
		// Sockets not owned by Conscrypt are left untouched. For Conscrypt sockets, session
		// tickets are enabled and the protocol names from list are offered.
		if (matchesSocket(socket)) {
			Conscrypt.setUseSessionTickets(socket, true);
			PlatformSupport platformSupport = PlatformSupport.INSTANCE;
			Conscrypt.setApplicationProtocols(socket, (String[]) ConstantProvider.protocolNames(list).toArray(new String[0]));
		}
	}
}
