package com.google.android.gms.common.internal;

import java.util.Set;

/**
 * Stand-in for Google Play services' base client (BaseGmsClient, Google's repository only), with
 * just the members PluginHost reads: the connected service, the request for it, the scopes and the
 * connection-failed listener's holder.
 */
public abstract class BaseGmsClient {
    /** Holds the client's connection-failed listener. */
    public static final class ListenerHolder {
        public final Object value;

        public ListenerHolder(Object value) {
            this.value = value;
        }
    }

    public Set<Object> scopes;
    public ListenerHolder connectionFailedListener;

    /** The connected service's interface. */
    public abstract Object getService();

    /** Asks for the remote service with the account accessor and scopes. */
    public abstract void getRemoteService(Object accountAccessor, Set<Object> scopes);
}
