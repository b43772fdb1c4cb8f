package unnamed;

public final class EventSerializerHolder {
    /**
     * Returns the shared EventSerializer.INSTANCE instead of building a serializer per call.
     */
    public final JsonSerializer serializer() {
        return EventSerializer.INSTANCE;
    }
}
