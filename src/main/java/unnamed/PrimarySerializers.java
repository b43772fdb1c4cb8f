/*
 * Returns the one shared PrimarySerializerHolder serializer on each call.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class PrimarySerializers {
    public final KSerializer serializer() {
        return PrimarySerializerHolder.INSTANCE;
    }
}
