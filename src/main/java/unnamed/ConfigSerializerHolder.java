package unnamed;

public final class ConfigSerializerHolder {
    /**
     * Returns the shared ConfigSerializer.INSTANCE instead of building a serializer per call.
     */
    public final JsonSerializer serializer() {
        return ConfigSerializer.INSTANCE;
    }
}
