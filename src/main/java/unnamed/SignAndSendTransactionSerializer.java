/*
 * Serializer for SolanaSignAndSendTransactionPayload as a structure named signAndSendTransaction
 * with a single element, data, which SolanaSignAndSendResponseSerializer handles in both
 * directions. The descriptor is built once in the static block. deserialize reads element indices
 * until -1, then builds the payload from a presence mask and the decoded value. serialize writes
 * data as element 0.
 */
package unnamed;

public final class SignAndSendTransactionSerializer implements GeneratedSerializer {
    public static final SignAndSendTransactionSerializer INSTANCE = new SignAndSendTransactionSerializer();
    private static final SerialDescriptor descriptor;

    static {
        GeneratedDescriptor d = new GeneratedDescriptor("signAndSendTransaction", INSTANCE, 1);
        d.addElement("data", false);
        d.pushClassAnnotation(new SerialAnnotation(2));
        descriptor = d;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor desc = descriptor;
        CompositeDecoder dec = decoder.beginStructure(desc);
        boolean cont = true;
        // Presence mask handed to the payload constructor: it becomes 1 once element 0 is read and
        // stays 0 if the input has no data.
        int fieldIndex = 0;
        SolanaSignAndSendResponse data = null;
        while (cont) {
            int index = dec.decodeElementIndex(desc);
            if (index == -1) {
                cont = false;
            } else if (index == 0) {
                data = (SolanaSignAndSendResponse) dec.decodeSerializableElement(
                    desc, 0, SolanaSignAndSendResponseSerializer.INSTANCE, data
                );
                fieldIndex = 1;
            } else {
                // Any index other than -1 and 0 goes to unknownIndex; if that call returns,
                // deserialize yields null without calling endStructure.
                CoroutineErrors.unknownIndex(index);
                return null;
            }
        }
        dec.endStructure(desc);
        return new SolanaSignAndSendTransactionPayload(fieldIndex, data);
    }

    @Override
    public final Serializer[] childSerializers() {
        return new Serializer[]{SolanaSignAndSendResponseSerializer.INSTANCE};
    }

    @Override
    public final Serializer[] typeParametersSerializers() {
        return SerializerHelpers.EMPTY_SERIALIZERS;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        SolanaSignAndSendTransactionPayload payload = (SolanaSignAndSendTransactionPayload) value;
        // A null value throws NullPointerException here, before beginStructure opens anything.
        payload.getClass();
        SerialDescriptor desc = descriptor;
        CompositeEncoder enc = encoder.beginStructure(desc);
        enc.encodeSerializableElement(desc, 0, SolanaSignAndSendResponseSerializer.INSTANCE, payload.data);
        enc.endStructure(desc);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
