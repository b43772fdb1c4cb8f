/*
 * Returns the one shared EnvelopeSerializerHolder serializer on each call.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class EnvelopeSerializers {
    public final KSerializer serializer() {
        return EnvelopeSerializerHolder.INSTANCE;
    }
}
