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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

/**
 * Serializer of TwitterOAuthAccount, the linked account of type "twitter_oauth". All seven
 * elements are required, the nullable ones included; the constructor checks the presence mask.
 */
public final class TwitterOAuthAccountSerializer implements GeneratedSerializer
{
    public static final TwitterOAuthAccountSerializer INSTANCE = new TwitterOAuthAccountSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    static
    {
        descriptor = new PluginGeneratedSerialDescriptor("twitter_oauth", INSTANCE, 7);
        descriptor.addElement("subject", false);
        descriptor.addElement("username", false);
        descriptor.addElement("name", false);
        descriptor.addElement("email", false);
        descriptor.addElement("profile_picture_url", false);
        descriptor.addElement("first_verified_at", false);
        descriptor.addElement("latest_verified_at", false);
    }

    @Override
    public final Object deserialize(final Decoder decoder)
    {
        final SerialDescriptor desc = descriptor;
        final CompositeDecoder input = decoder.beginStructure(desc);
        final KSerializer nullableString = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
        final KSerializer nullableInt = BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE);
        String subject = null;
        String username = null;
        String name = null;
        String email = null;
        String profilePictureUrl = null;
        Integer firstVerifiedAt = null;
        Integer latestVerifiedAt = null;
        // one bit per element seen, in element order
        int mask = 0;
        while(true)
        {
            final int element = input.decodeElementIndex(desc);
            if(element == CompositeDecoder.DECODE_DONE) break;
            switch(element)
            {
                case 0:
                    subject = input.decodeStringElement(desc, 0);
                    break;
                case 1:
                    username = input.decodeStringElement(desc, 1);
                    break;
                case 2:
                    name = (String) input.decodeNullableSerializableElement(desc, 2, nullableString, name);
                    break;
                case 3:
                    email = (String) input.decodeNullableSerializableElement(desc, 3, nullableString, email);
                    break;
                case 4:
                    profilePictureUrl = (String) input.decodeNullableSerializableElement(desc, 4, nullableString, profilePictureUrl);
                    break;
                case 5:
                    firstVerifiedAt = (Integer) input.decodeNullableSerializableElement(desc, 5, nullableInt, firstVerifiedAt);
                    break;
                case 6:
                    latestVerifiedAt = (Integer) input.decodeNullableSerializableElement(desc, 6, nullableInt, latestVerifiedAt);
                    break;
                default:
                    throw new UnknownFieldException(element);
            }
            mask |= 1 << element;
        }
        input.endStructure(desc);
        return new TwitterOAuthAccount(mask, subject, username, name, email, profilePictureUrl, firstVerifiedAt, latestVerifiedAt);
    }

    @Override
    public final void serialize(final Encoder encoder, final Object value)
    {
        final TwitterOAuthAccount self = (TwitterOAuthAccount) value;
        final SerialDescriptor desc = descriptor;
        final CompositeEncoder output = encoder.beginStructure(desc);
        output.encodeStringElement(desc, 0, self.subject);
        output.encodeStringElement(desc, 1, self.username);
        output.encodeNullableSerializableElement(desc, 2, StringSerializer.INSTANCE, self.name);
        output.encodeNullableSerializableElement(desc, 3, StringSerializer.INSTANCE, self.email);
        output.encodeNullableSerializableElement(desc, 4, StringSerializer.INSTANCE, self.profilePictureUrl);
        output.encodeNullableSerializableElement(desc, 5, IntSerializer.INSTANCE, self.firstVerifiedAt);
        output.encodeNullableSerializableElement(desc, 6, IntSerializer.INSTANCE, self.latestVerifiedAt);
        output.endStructure(desc);
    }

    @Override
    public final KSerializer[] childSerializers()
    {
        final KSerializer nullableString = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
        final KSerializer nullableInt = BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE);
        return new KSerializer[]{StringSerializer.INSTANCE, StringSerializer.INSTANCE, nullableString, nullableString, nullableString, nullableInt, nullableInt};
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
