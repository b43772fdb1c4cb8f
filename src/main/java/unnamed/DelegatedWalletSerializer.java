/*
 * Reads and writes DelegatedWallet as a three-element structure through kotlinx.serialization's
 * encoder and decoder. One descriptor, built once in the static block, fixes the element names and
 * order. Both directions use the same indices: 0 walletIndex, 1 address, 2 chainType. Decoding
 * loops over whatever indices the format reports, records each field it sees in a bit mask, and
 * passes the mask with the values to DelegatedWallet's constructor. Encoding always writes all
 * three. childSerializers lists the same types in the same order as the descriptor.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

/**
 * Serializer of DelegatedWallet. Elements follow the constructor: walletIndex, address, chainType.
 */
public final class DelegatedWalletSerializer implements GeneratedSerializer
{
    public static final DelegatedWalletSerializer INSTANCE = new DelegatedWalletSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    static
    {
        // The element count of 3 has to match the indices used below; adding a field means adding
        // an element here and a case in both deserialize and serialize.
        descriptor = new PluginGeneratedSerialDescriptor("unnamed.DelegatedWallet", INSTANCE, 3);
        // false marks each element as not optional, so the descriptor treats every field as
        // required.
        descriptor.addElement("walletIndex", false);
        descriptor.addElement("address", false);
        descriptor.addElement("chainType", false);
    }

    @Override
    public final Object deserialize(final Decoder decoder)
    {
        final SerialDescriptor desc = descriptor;
        final CompositeDecoder input = decoder.beginStructure(desc);
        // Placeholders for fields the input leaves out; the mask, not these values, tells the
        // constructor which fields were present.
        int walletIndex = 0;
        String address = null;
        String chainType = null;
        // bits 1, 2 and 4 mark walletIndex, address and chainType as seen
        int mask = 0;
        while(true)
        {
            // Formats may report elements in any order, so the loop keeps asking until DECODE_DONE
            // rather than reading 0, 1, 2 in turn.
            final int element = input.decodeElementIndex(desc);
            if(element == CompositeDecoder.DECODE_DONE) break;
            switch(element)
            {
                case 0:
                    walletIndex = input.decodeIntElement(desc, 0);
                    mask |= 1;
                    break;
                case 1:
                    address = input.decodeStringElement(desc, 1);
                    mask |= 2;
                    break;
                case 2:
                    chainType = input.decodeStringElement(desc, 2);
                    mask |= 4;
                    break;
                default:
                    // Any index other than 0 to 2 means the format and the descriptor disagree,
                    // and decoding stops here with an exception.
                    throw new UnknownFieldException(element);
            }
        }
        input.endStructure(desc);
        return new DelegatedWallet(mask, walletIndex, address, chainType);
    }

    @Override
    public final void serialize(final Encoder encoder, final Object value)
    {
        final DelegatedWallet self = (DelegatedWallet) value;
        final SerialDescriptor desc = descriptor;
        final CompositeEncoder output = encoder.beginStructure(desc);
        output.encodeIntElement(desc, 0, self.walletIndex);
        output.encodeStringElement(desc, 1, self.address);
        output.encodeStringElement(desc, 2, self.chainType);
        output.endStructure(desc);
    }

    @Override
    public final KSerializer[] childSerializers()
    {
        return new KSerializer[]{IntSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE};
    }

    @Override
    public final KSerializer[] typeParametersSerializers()
    {
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }

    @Override
    public final SerialDescriptor getDescriptor()
    {
        return descriptor;
    }
}
