package unnamed;

import android.content.Context;

/**
 * Stand-in for the Flutter embedding's plugin binding: what the engine hands a plugin on attach,
 * its messenger and the application context.
 */
public final class PluginBinding {
    /**
     * Only the context and messenger: Flutter's binding also carries the engine, texture registry
     * and assets.
     */
    public final Context context;
    public final MessengerHandle messenger;

    public PluginBinding(Context context, MessengerHandle messenger) {
        this.context = context;
        this.messenger = messenger;
    }
}
