package unnamed;

public final class PrimarySerializers {
    /**
     * Returns the shared PrimarySerializerHolder.INSTANCE rather than building a serializer.
     */
    public final Serializer serializer() {
        return PrimarySerializerHolder.INSTANCE;
    }
}
