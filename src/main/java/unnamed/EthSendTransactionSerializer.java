/*
 * Serializer for an eth_sendTransaction request that has a single field, data, of type
 * TransactionData. The descriptor is built once in the static block and is shared by serialize,
 * deserialize and getDescriptor. Both directions open a structure, delegate the field to
 * TransactionDataSerializer and close the structure again.
 */
package unnamed;

/**
 * Serializer for eth_sendTransaction RPC requests.
 */
public final class EthSendTransactionSerializer implements KSerializer {
    public static final EthSendTransactionSerializer INSTANCE = new EthSendTransactionSerializer();
    private static final SerialDescriptor descriptor;

    static {
        GeneratedSerialDescriptor generated = new GeneratedSerialDescriptor("eth_sendTransaction", INSTANCE, 1);
        generated.addElement("data", false);
        generated.pushClassAnnotation(new DescriptorAnnotation(2));
        descriptor = generated;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor2 = descriptor;
        CompositeDecoder composite = decoder.beginStructure(descriptor2);

        boolean decoding = true;
        // Bitmask of the fields that were read: bit 0 is set once data is decoded, and the mask is
        // passed to the request constructor along with data.
        int index = 0;
        TransactionData data = null;

        while (decoding) {
            int elementIndex = composite.decodeElementIndex(descriptor2);

            // An index of -1 means the decoder has no more elements, which ends the loop.
            if (elementIndex == -1) {
                decoding = false;
            } else if (elementIndex == 0) {
                // The previously decoded value is passed in, so if data appears again, the element
                // serializer receives what was already read.
                data = (TransactionData) composite.decodeSerializableElement(descriptor2, 0, TransactionDataSerializer.INSTANCE, data);
                index |= 1;
            } else {
                // Any index other than 0 is reported through CoroutineErrors.unknownElement; the
                // null return is reached only if that call returns.
                CoroutineErrors.unknownElement(elementIndex);
                return null;
            }
        }

        composite.endStructure(descriptor2);
        return new EthSendTransactionRequest(index, data);
    }

    @Override
    public final Serializer[] childSerializers() {
        return new Serializer[]{TransactionDataSerializer.INSTANCE};
    }

    @Override
    public final Serializer[] typeParametersSerializers() {
        return SerializerHelpers.EMPTY_SERIALIZERS;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        EthSendTransactionRequest obj = (EthSendTransactionRequest) value;
        // getClass() throws NullPointerException on a null value before the structure is opened.
        obj.getClass();

        SerialDescriptor descriptor2 = descriptor;
        CompositeEncoder composite = encoder.beginStructure(descriptor2);
        composite.encodeSerializableElement(descriptor2, 0, TransactionDataSerializer.INSTANCE, obj.data);
        composite.endStructure(descriptor2);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
