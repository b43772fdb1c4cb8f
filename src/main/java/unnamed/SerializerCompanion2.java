/*
 * Returns the shared GenericSerializer instance as a kotlinx.serialization KSerializer.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class SerializerCompanion2 {
    public final KSerializer serializer() {
        return GenericSerializer.INSTANCE;
    }
}
