/*
 * Returns the one shared RequestSerializerHolder serializer on each call.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class RequestSerializers {
    public final KSerializer serializer() {
        return RequestSerializerHolder.INSTANCE;
    }
}
