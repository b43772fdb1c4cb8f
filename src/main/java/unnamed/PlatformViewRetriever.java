/*
 * Hands existing Android views to Flutter as platform views, using the creation argument as an
 * integer identifier to look up in an InstanceManager. A PlatformView found there is returned as
 * is, and a plain View is wrapped in a NativeViewAdapter. Anything else, or a missing identifier,
 * throws IllegalStateException.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public final class PlatformViewRetriever extends PlatformViewFactory {
    public final StandardMessageCodec resolver;
    public final InstanceManager viewRegistry;

    public PlatformViewRetriever(InstanceManager viewRegistry) {
        // The codec given to the base factory decodes the creation arguments that arrive as args.
        super(StandardMessageCodec.INSTANCE);
        this.resolver = StandardMessageCodec.INSTANCE;
        this.viewRegistry = viewRegistry;
    }

    @Override
    public final PlatformView create(Context context, int viewId, Object args) {
        PlatformView view;
        // args must be an Integer or null; the view id passed in is not used.
        Integer identifier = (Integer) args;
        if (identifier != null) {
            int intValue = identifier.intValue();
            InstanceManager registry = this.viewRegistry;
            Object instance = registry.getInstance((long) intValue);
            if (instance instanceof PlatformView) {
                return (PlatformView) instance;
            }
            if (instance instanceof View) {
                view = new NativeViewAdapter((View) instance);
            } else {
                throw new IllegalStateException("Unable to find a PlatformView or View instance: " + args + ", " + instance);
            }
        } else {
            throw new IllegalStateException("An identifier is required to retrieve a View instance.");
        }
        return view;
    }
}
