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
    public void invoke(c5 call, h01 handler) {
        String version = (String) call.k("version");
        if (version == null || version.length() == 0) {
            handler.b("INVALID_ARGUMENT", "version is required", null);
        } else {
            VersionInfo.VERSION = new VersionInfo("flutter", version);
            handler.success(null);
        }
    }
}
