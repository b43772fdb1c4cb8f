package org.chromium.support_lib_boundary.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Stand-in for androidx.webkit's BoundaryInterfaceReflectionUtil (shipped inside the WebView
 * provider, not served on Maven Central): wraps a provider's invocation handler as a boundary
 * interface of this class loader.
 */
public final class BoundaryInterfaceReflectionUtil {
    private BoundaryInterfaceReflectionUtil() {
    }

    /** A proxy of clazz that hands every call to handler; null for a null handler. */
    public static <T> T castToSuppLibClass(Class<T> clazz, InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        return clazz.cast(Proxy.newProxyInstance(
                BoundaryInterfaceReflectionUtil.class.getClassLoader(), new Class<?>[] {clazz}, handler));
    }
}
