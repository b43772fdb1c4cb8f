package unnamed;

import android.view.View;

public final class PlatformViewRetriever {
    public final DefaultViewResolver resolver;
    public final InstanceManager viewRegistry;

    public PlatformViewRetriever(InstanceManager viewRegistry) {
        this.resolver = DefaultViewResolver.INSTANCE;
        this.viewRegistry = viewRegistry;
    }

    /**
     * The identifier must be an Integer; it is looked up as a long, and a plain View is wrapped in
     * NativeViewAdapter.
     */
    public final EmbeddedView getView(Object obj) {
        EmbeddedView view;
        Integer num = (Integer) obj;
        if (num != null) {
            int intValue = num.intValue();
            InstanceManager registry = this.viewRegistry;
            Object instance = registry.getInstance((long) intValue);
            if (instance instanceof EmbeddedView) {
                return (EmbeddedView) instance;
            }
            if (instance instanceof View) {
                view = new NativeViewAdapter((View) instance);
            } else {
                // Any other result, null included, raises IllegalStateException.
                throw new IllegalStateException("Unable to find a PlatformView or View instance: " + obj + ", " + instance);
            }
        } else {
            CoroutineErrors.failWith("An identifier is required to retrieve a View instance.");
            view = null;
        }
        return view;
    }
}
