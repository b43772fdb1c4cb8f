/*
 * Converts EncryptedAuthorizationKey to and from a kotlinx.serialization structure of three
 * required strings: encryption_type, encapsulated_key and ciphertext. The static block builds the
 * descriptor once, and it fixes the element indices 0 to 2 that serialize and deserialize both
 * use. deserialize collects whatever elements arrive and sets one bit for each element seen. It
 * passes that mask and the values to the EncryptedAuthorizationKey constructor. serialize always
 * writes all three strings in index order.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

public final class EncryptedAuthorizationKeySerializer implements GeneratedSerializer
{
    /**
     * Declared before descriptor, so INSTANCE is already non-null when the static block hands it
     * to the descriptor.
     */
    public static final EncryptedAuthorizationKeySerializer INSTANCE = new EncryptedAuthorizationKeySerializer();
    private static final SerialDescriptor descriptor;

    static
    {
        final PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor(
                "io.privy.wallet.nativesigner.EncryptedAuthorizationKey", INSTANCE, 3);
        // false marks each element as required. The order of these calls sets indices 0, 1 and 2,
        // which the switch cases and the encode calls rely on.
        pluginGeneratedSerialDescriptor.addElement("encryption_type", false);
        pluginGeneratedSerialDescriptor.addElement("encapsulated_key", false);
        pluginGeneratedSerialDescriptor.addElement("ciphertext", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final Object deserialize(final Decoder decoder)
    {
        final SerialDescriptor descriptor = getDescriptor();
        final CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        String encryptionType = null;
        String encapsulatedKey = null;
        String ciphertext = null;
        boolean decodeSequentially = true;
        // Presence mask: bits 1, 2 and 4 stand for elements 0, 1 and 2. Example: if only
        // encryption_type and ciphertext arrive, the mask is 1|4 = 5 and encapsulatedKey stays
        // null.
        int index = 0;

        while(decodeSequentially)
        {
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
                    // A repeated key overwrites the earlier value; its bit is already set, so the
                    // mask does not change.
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
                    // Any index outside 0 to 2 is an unknown field.
                    throw new UnknownFieldException(element);
                }
            }
        }

        // Called only once the loop has ended, to close the structure opened above.
        beginStructure.endStructure(descriptor);
        return new EncryptedAuthorizationKey(index, encryptionType, encapsulatedKey, ciphertext);
    }

    @Override
    public final KSerializer[] childSerializers()
    {
        final StringSerializer stringSerializerHolder = StringSerializer.INSTANCE;
        // One serializer per element, in descriptor index order.
        return new KSerializer[]{stringSerializerHolder, stringSerializerHolder, stringSerializerHolder};
    }

    @Override
    public final KSerializer[] typeParametersSerializers()
    {
        // Empty because the type has no type parameters.
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }

    @Override
    public final void serialize(final Encoder encoder, final Object value)
    {
        // A value of any other type fails here with ClassCastException.
        final EncryptedAuthorizationKey self = (EncryptedAuthorizationKey) value;
        final SerialDescriptor descriptor = getDescriptor();
        final CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        beginStructure.encodeStringElement(descriptor, 0, self.encryptionType);
        beginStructure.encodeStringElement(descriptor, 1, self.encapsulatedKey);
        beginStructure.encodeStringElement(descriptor, 2, self.ciphertext);
        beginStructure.endStructure(descriptor);
    }

    @Override
    public final SerialDescriptor getDescriptor()
    {
        return descriptor;
    }
}
