package unnamed;

import java.util.Map;

/**
 * Stand-in for the Flutter embedding's method call: the method name {@code k} and its arguments
 * {@code l}; {@code k(key)} reads one argument of a map.
 */
public final class c5 {
    public final String k;
    public final Object l;

    public c5(String method, Object arguments) {
        this.k = method;
        this.l = arguments;
    }

    /** The argument under key, or null when the arguments are no map or lack it. */
    public Object k(String key) {
        return l instanceof Map ? ((Map<?, ?>) l).get(key) : null;
    }
}
