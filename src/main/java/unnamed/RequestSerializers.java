package unnamed;

public final class RequestSerializers {
    public final Serializer serializer() {
        // Returns the shared RequestSerializerHolder.INSTANCE rather than building a serializer.
        return RequestSerializerHolder.INSTANCE;
    }
}
