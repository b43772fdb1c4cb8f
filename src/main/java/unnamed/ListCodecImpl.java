package unnamed;

/**
 * Adds nothing to JsonCodec and only passes the settings and module through.
 */
public final class ListCodecImpl extends JsonCodec {

    public ListCodecImpl(JsonSettings options, SerializersModule serializersModule) {
        super(options, serializersModule);
    }
}
