package com.google.android.gms.common.internal;

import java.util.Set;

/**
 * Stand-in for Google Play services' obfuscated base client (BaseGmsClient, Google's repository
 * only), with just the members PluginHost reads: the connected service ({@code q}), the request for
 * it ({@code l}), the scopes ({@code w}) and the connection-failed listener's holder ({@code o}).
 */
public abstract class a {
    /** Holds the client's connection-failed listener. */
    public static final class ListenerHolder {
        public final Object value;

        public ListenerHolder(Object value) {
            this.value = value;
        }
    }

    public Set<Object> w;
    public ListenerHolder o;

    /** The connected service's interface. */
    public abstract Object q();

    /** Asks for the remote service with the account accessor and scopes. */
    public abstract void l(Object accountAccessor, Set<Object> scopes);
}
