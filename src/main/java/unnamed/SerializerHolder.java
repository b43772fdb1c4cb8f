package unnamed;

/**
 * Holds one serializer, fixed at construction.
 */
public final class SerializerHolder {
    public final Serializer serializer;

    public SerializerHolder(Serializer serializer) {
        this.serializer = serializer;
    }
}
