package unnamed;

public final class EnvelopeSerializers {
    public final Serializer serializer() {
        // Returns the shared EnvelopeSerializerHolder.INSTANCE rather than building a serializer.
        return EnvelopeSerializerHolder.INSTANCE;
    }
}
