package unnamed;

public final class EncryptedAuthorizationKeySerializer implements StructSerializer
{
    public static final EncryptedAuthorizationKeySerializer INSTANCE = new EncryptedAuthorizationKeySerializer();
    private static final TypeDescriptor descriptor;

    static
    {
        // Element order fixes indexes 0, 1 and 2, used by deserialize, serialize and
        // childSerializers. Reordering these calls breaks all three.
        final GeneratedDescriptor pluginGeneratedSerialDescriptor = new GeneratedDescriptor(
                "io.privy.wallet.nativesigner.EncryptedAuthorizationKey", INSTANCE, 3);
        pluginGeneratedSerialDescriptor.addElement("encryption_type", false);
        pluginGeneratedSerialDescriptor.addElement("encapsulated_key", false);
        pluginGeneratedSerialDescriptor.addElement("ciphertext", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final Object deserialize(final ValueReader decoder)
    {
        final TypeDescriptor descriptor = getDescriptor();
        final StructureReader beginStructure = decoder.beginStructure(descriptor);
        String encryptionType = null;
        String encapsulatedKey = null;
        String ciphertext = null;
        boolean decodeSequentially = true;
        // index is a presence bitmask, not a position: bits 1, 2 and 4, one per element, so all
        // three seen gives 7.
        int index = 0;

        while(decodeSequentially)
        {
            // Elements may arrive in any order. A repeated element overwrites the earlier value
            // and leaves its bit set.
            final int element = beginStructure.decodeElementIndex(descriptor);

            switch(element)
            {
                // no more elements
                case -1:
                {
                    decodeSequentially = false;
                    break;
                }
                case 0:
                {
                    encryptionType = beginStructure.decodeStringElement(descriptor, 0);
                    index |= 1;
                    break;
                }
                case 1:
                {
                    encapsulatedKey = beginStructure.decodeStringElement(descriptor, 1);
                    index |= 2;
                    break;
                }
                case 2:
                {
                    ciphertext = beginStructure.decodeStringElement(descriptor, 2);
                    index |= 4;
                    break;
                }
                default:
                {
                    // Any index outside 0 to 2 goes to reportUnknownIndex.
                    CoroutineErrors.reportUnknownIndex(element);
                    return null;
                }
            }
        }

        beginStructure.endStructure(descriptor);
        // The mask is passed on so the constructor can tell which elements were read.
        return new EncryptedAuthorizationKey(index, encryptionType, encapsulatedKey, ciphertext);
    }

    @Override
    public final TypeSerializer[] childSerializers()
    {
        // One string serializer per element, in descriptor order.
        final StringSerializerHolder stringSerializerHolder = StringSerializerHolder.INSTANCE;
        return new TypeSerializer[]{stringSerializerHolder, stringSerializerHolder, stringSerializerHolder};
    }

    @Override
    public final TypeSerializer[] typeParametersSerializers()
    {
        return SharedStatics.EMPTY_SERIALIZERS;
    }

    @Override
    public final void serialize(final ValueWriter encoder, final Object value)
    {
        final EncryptedAuthorizationKey self = (EncryptedAuthorizationKey) value;
        final TypeDescriptor descriptor = getDescriptor();
        final StructureWriter beginStructure = encoder.beginStructure(descriptor);
        // All three elements are written every time, in index order.
        beginStructure.encodeStringElement(descriptor, 0, self.encryptionType);
        beginStructure.encodeStringElement(descriptor, 1, self.encapsulatedKey);
        beginStructure.encodeStringElement(descriptor, 2, self.ciphertext);
        beginStructure.endStructure(descriptor);
    }

    @Override
    public final TypeDescriptor getDescriptor()
    {
        return descriptor;
    }
}
