package unnamed;

public final class ApiSerializerHolder {
    /**
     * Returns the shared ApiSerializer.INSTANCE instead of building a serializer per call.
     */
    public final JsonSerializer serializer() {
        return ApiSerializer.INSTANCE;
    }
}
