/*
 * serializer() hands out the shared SerializerHolder.INSTANCE; the provider keeps no state.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider {

    public SerializerProvider() {
    }

    public final KSerializer serializer() {
        return SerializerHolder.INSTANCE;
    }
}
