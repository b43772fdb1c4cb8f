package unnamed;

/**
 * Always returns the shared GenericSerializer instance.
 */
public final class SerializerCompanion2 {
    public final Serializer serializer() {
        return GenericSerializer.INSTANCE;
    }
}
