/*
 * Returns the shared ApiSerializer instance, the same object on every call.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class ApiSerializerHolder {
    public final KSerializer serializer() {
        return ApiSerializer.INSTANCE;
    }
}
