/*
 * Reads the string version argument and replaces the shared VersionInfo.VERSION with a new value
 * built from it, or rejects the call when the argument is null or empty.
 */
package unnamed;

import java.util.Collection;

/**
 * Answers setPubDevVersion: keeps the Dart package's version, which the client header reports.
 */
public final class DevVersionRouter extends MethodRouterBase {

    public DevVersionRouter(Collection<String> methods) {
        super(methods);
    }

    @Override
    public void invoke(MethodCall call, MethodResult handler) {
        String version = (String) call.argument("version");
        if (version == null || version.length() == 0) {
            handler.error("INVALID_ARGUMENT", "version is required", null);
        } else {
            // The static VERSION is replaced outright, so the latest call is what every later
            // reader sees.
            VersionInfo.VERSION = new VersionInfo("flutter", version);
            handler.success(null);
        }
    }
}
