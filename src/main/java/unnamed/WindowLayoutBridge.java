/*
 * Registers a callback with a window extensions object through reflection, so that object needs no
 * compile-time type. A dynamic proxy implementing java.util.function.Consumer, loaded through the
 * given class loader, forwards calls to a ListenerInvocationHandler wrapping the callback. The
 * proxy is passed to addWindowLayoutInfoListener along with the activity. The returned
 * ListenerRegistration holds removeWindowLayoutInfoListener, the extensions object and that same
 * proxy.
 */
package unnamed;

import android.app.Activity;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class WindowLayoutBridge {
    public final ClassLoader loader;

    public WindowLayoutBridge(ClassLoader classLoader) {
        this.loader = classLoader;
    }

    /** Registers a java.util.function.Consumer proxy with the window extension through reflection. */
    public ListenerRegistration registerWindowLayoutListener(Object extensions, ConsumerType clazz, Activity activity, WindowLayoutListener callback) {
        try {
            WindowLayoutListener windowLayoutListener = callback;
            ListenerInvocationHandler listenerInvocationHandler = new ListenerInvocationHandler(clazz, windowLayoutListener);
            Class activityClass = Activity.class;
            ClassLoader classLoader = loader;
            Class consumerClass = classLoader.loadClass("java.util.function.Consumer");
            Object consumer = Proxy.newProxyInstance(classLoader, new Class[]{consumerClass}, listenerInvocationHandler);
            // getMethod needs a public method with exactly these parameter types; if there is
            // none, the catch rethrows NoSuchMethodException unchanged.
            Method registerMethod = extensions.getClass().getMethod("addWindowLayoutInfoListener", new Class[]{activityClass, loader.loadClass("java.util.function.Consumer")});
            Object[] args = new Object[]{activity, consumer};
            registerMethod.invoke(extensions, args);
            Class extensionsClass = extensions.getClass();
            consumerClass = loader.loadClass("java.util.function.Consumer");
            Method unregisterMethod = extensionsClass.getMethod("removeWindowLayoutInfoListener", new Class[]{consumerClass});
            return new ListenerRegistration(unregisterMethod, extensions, consumer);
        } catch (Throwable thrown) {
            // Failures inside the invoked method arrive as InvocationTargetException and are
            // rethrown without unwrapping; sneakyThrow never returns, so this throw only completes
            // the method's control flow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked reflection exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
