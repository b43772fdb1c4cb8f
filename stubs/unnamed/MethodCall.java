package unnamed;

import java.util.Map;

/**
 * Stand-in for the Flutter embedding's method call: the method name {@code method} and its
 * arguments {@code arguments}; {@code argument(key)} reads one argument of a map.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when the arguments are no map or lack it. */
    public Object argument(String key) {
        // Non-map arguments give null here; Flutter's argument reads a JSONObject and otherwise
        // throws ClassCastException.
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
