/*
 * Converts SolanaSignAndSendResponse to and from a three-field structure under a fixed serial
 * name: hash and caip2 are required strings, and transaction_id is an optional nullable string.
 * deserialize reads elements in whatever order the decoder reports them and records each field it
 * sees in a bit mask for the response constructor; serialize writes them back by index.
 * childSerializers, the descriptor and both methods must keep indices 0, 1 and 2 in the same
 * order.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

public final class SolanaSignAndSendResponseSerializer
    implements GeneratedSerializer {

    public static final SolanaSignAndSendResponseSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    public SolanaSignAndSendResponseSerializer() {
        super();
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = SolanaSignAndSendResponseSerializer.descriptor;

        CompositeDecoder composite = decoder.beginStructure(descriptor);

        // Bits are 1 for hash, 2 for caip2 and 4 for transaction_id; input with only hash and
        // caip2 gives 3, and input with all three gives 7.
        int fieldsPresentMask = 0;
        boolean running = true;

        String hash = null;
        String caip2 = null;
        String transactionId = null;

        while (running) {
            int index = composite.decodeElementIndex(descriptor);

            switch (index) {
                // -1 is CompositeDecoder.DECODE_DONE, reported once no more elements remain.
                case -1:
                    running = false;
                    break;

                case 0:
                    hash = composite.decodeStringElement(descriptor, 0);
                    fieldsPresentMask |= 1;
                    break;

                case 1:
                    caip2 = composite.decodeStringElement(descriptor, 1);
                    fieldsPresentMask |= 2;
                    break;

                case 2:
                    // The previous value is passed in as the old value for a repeated element; an
                    // explicit null still sets bit 4.
                    transactionId =
                        (String) composite.decodeNullableSerializableElement(descriptor, 2,
                            StringSerializer.INSTANCE, transactionId);
                    fieldsPresentMask |= 4;
                    break;

                default:
                    // Any index outside 0 to 2 stops decoding with UnknownFieldException.
                    throw new UnknownFieldException(index);
            }
        }

        composite.endStructure(descriptor);

        return new SolanaSignAndSendResponse(fieldsPresentMask, hash, caip2, transactionId);
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // The order matches the element indices; only the third serializer accepts null.
        return new KSerializer[] {
            stringSerializer,
            stringSerializer,
            BuiltinSerializersKt.getNullable(stringSerializer)
        };
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        SolanaSignAndSendResponse response = (SolanaSignAndSendResponse) value;
        response.getClass();
        SerialDescriptor descriptor = SolanaSignAndSendResponseSerializer.descriptor;

        CompositeEncoder composite = encoder.beginStructure(descriptor);

        composite.encodeStringElement(descriptor, 0, response.hash);
        composite.encodeStringElement(descriptor, 1, response.caip2);

        // A null transaction_id is left out unless the encoder asks for defaults to be written,
        // which matches its optional flag in the descriptor.
        if (composite.shouldEncodeElementDefault(descriptor, 2) || response.transactionId != null) {
            composite.encodeNullableSerializableElement(descriptor, 2,
                StringSerializer.INSTANCE, response.transactionId);
        }

        composite.endStructure(descriptor);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }

    static {
        // INSTANCE is set before the descriptor is built because the descriptor takes it as its
        // generated serializer.
        INSTANCE = new SolanaSignAndSendResponseSerializer();

        PluginGeneratedSerialDescriptor d =
            new PluginGeneratedSerialDescriptor(
                "io.privy.wallet.walletApi.rpc.solana.WalletApiSolanaSignAndSendTransactionRpcResponse",
                INSTANCE,
                3
            );

        // The second argument marks the element optional, so only transaction_id may be absent
        // from input.
        d.addElement("hash", false);
        d.addElement("caip2", false);
        d.addElement("transaction_id", true);

        descriptor = d;
    }
}
