package unnamed;

import java.security.GeneralSecurityException;

/**
 * Builds a SecurityPrimitive from a PluginHelper, or fails with GeneralSecurityException.
 */
public interface PrimitiveFactory {
    SecurityPrimitive create(PluginHelper pluginHelper) throws GeneralSecurityException;
}
