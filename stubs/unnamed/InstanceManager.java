package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the webview_flutter_android plugin's pigeon instance manager (pub.dev, not served on
 * Maven Central): native objects by the identifier Dart knows them by.
 */
public class InstanceManager {
    /**
     * Strong references here; the plugin holds weak ones.
     */
    public final Map<Long, Object> instances = new HashMap<>();

    /** The instance under identifier, or null when none is held. */
    public Object getInstance(long identifier) {
        return instances.get(identifier);
    }
}
