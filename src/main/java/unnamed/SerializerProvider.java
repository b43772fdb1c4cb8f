package unnamed;

public final class SerializerProvider {

    public SerializerProvider() {
    }

    /**
     * Every call returns the same shared SerializerHolder instance.
     */
    public final Serializer serializer() {
        return SerializerHolder.INSTANCE;
    }
}
