/*
 * Packs many small Kotlin lambdas into one Function1, with invoke choosing the work by the fixed
 * index. Most branches tune a JsonBuilder. The others return fallback serializers, find a
 * serializer for a class, format a key/value pair, draw a random number or return fixed values.
 * The branches link up: index 1 installs new dispatchers with indexes 2 and 3 as default
 * deserializers, so those branches run later, during decoding.
 */
package unnamed;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;
import kotlin.random.Random;
import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.PolymorphicSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.modules.PolymorphicModuleBuilder;
import kotlinx.serialization.modules.SerializersModuleBuilder;
import okhttp3.OkHttpClient;

/**
 * The index chosen at construction selects which branch invoke runs; indexes below 0 or above 19
 * take the last branch. Index 1 configures the main Json: linked accounts and second factors decode
 * by their "type".
 */
public final class LambdaDispatcher implements Function1 {

    /**
     * Set once in the constructor; index 15 has no branch of its own and also reaches the last
     * one.
     */
    public final int index;

    @Override
    public final Object invoke(Object obj) {
        int index = this.index;
        if (index == 0) {
            ((OkHttpClient) obj).getClass();
            return Unit.INSTANCE;
        } else if (index == 1) {
            JsonBuilder builder = (JsonBuilder) obj;
            // Tolerant decoding: unsuitable values for defaulted properties fall back to their
            // defaults, relaxed syntax is accepted and unknown keys are skipped, while null
            // properties are left out when encoding.
            builder.setCoerceInputValues(true);
            builder.setLenient(true);
            builder.setIgnoreUnknownKeys(true);
            builder.setExplicitNulls(false);
            // Both polymorphic builders below register into this one module builder; it becomes
            // the serializers module at the end, so every registration must come before that step.
            SerializersModuleBuilder moduleBuilder = new SerializersModuleBuilder();
            PolymorphicModuleBuilder linkedAccountBuilder = new PolymorphicModuleBuilder(Reflection.getOrCreateKotlinClass(LinkedAccountBase.class), null);
            linkedAccountBuilder.subclass(Reflection.getOrCreateKotlinClass(EmailAccount.class), EmailAccountSerializer.INSTANCE);
            linkedAccountBuilder.subclass(Reflection.getOrCreateKotlinClass(SmsAccount.class), SmsAccountSerializer.INSTANCE);
            linkedAccountBuilder.subclass(Reflection.getOrCreateKotlinClass(EmbeddedEthereumWalletAccount.class), EmbeddedEthereumWalletAccountSerializer.INSTANCE);
            linkedAccountBuilder.subclass(Reflection.getOrCreateKotlinClass(EmbeddedSolanaWalletAccount.class), EmbeddedSolanaWalletAccountSerializer.INSTANCE);
            linkedAccountBuilder.subclass(Reflection.getOrCreateKotlinClass(ExternalWalletAccount.class), ExternalWalletAccountSerializer.INSTANCE);
            linkedAccountBuilder.subclass(Reflection.getOrCreateKotlinClass(GoogleOAuthAccount.class), GoogleOAuthAccountSerializer.INSTANCE);
            linkedAccountBuilder.subclass(Reflection.getOrCreateKotlinClass(TwitterOAuthAccount.class), TwitterOAuthAccount.Companion.serializer());
            linkedAccountBuilder.subclass(Reflection.getOrCreateKotlinClass(DiscordOAuthAccount.class), DiscordOAuthAccountSerializer.INSTANCE);
            linkedAccountBuilder.subclass(Reflection.getOrCreateKotlinClass(CustomAuth.class), CustomAuthSerializer.INSTANCE);
            linkedAccountBuilder.subclass(Reflection.getOrCreateKotlinClass(PasskeyAccount.class), PasskeyAccountSerializer.INSTANCE);
            // An object whose type names none of the ten subclasses above decodes with the
            // fallback serializer from index 2 instead of failing.
            linkedAccountBuilder.defaultDeserializer(new LambdaDispatcher(2));
            linkedAccountBuilder.buildTo(moduleBuilder);
            PolymorphicModuleBuilder mfaMethodBuilder = new PolymorphicModuleBuilder(Reflection.getOrCreateKotlinClass(MfaMethod.class), null);
            mfaMethodBuilder.subclass(Reflection.getOrCreateKotlinClass(SmsMfaMarker.class), SmsMfaMarkerSerializer.INSTANCE);
            mfaMethodBuilder.subclass(Reflection.getOrCreateKotlinClass(TotpVerification.class), TotpVerificationSerializer.INSTANCE);
            mfaMethodBuilder.subclass(Reflection.getOrCreateKotlinClass(PasskeyRecord.class), PasskeyRecordSerializer.INSTANCE);
            // Unknown method types likewise fall back, here to the serializer from index 3.
            mfaMethodBuilder.defaultDeserializer(new LambdaDispatcher(3));
            mfaMethodBuilder.buildTo(moduleBuilder);
            // One discriminator key serves both hierarchies.
            builder.setClassDiscriminator("type");
            builder.setSerializersModule(moduleBuilder.build());
            return Unit.INSTANCE;
        } else if (index == 2) {
            // Default-deserializer callbacks for index 1: the incoming argument is ignored and the
            // same fallback is returned for any unknown type.
            return FallbackLinkedAccount.Companion.serializer();
        } else if (index == 3) {
            return FallbackMfaMethod.Companion.serializer();
        } else if (index == 4) {
            ((JsonBuilder) obj).setIgnoreUnknownKeys(true);
            return Unit.INSTANCE;
        } else if (index == 5) {
            JsonBuilder builder2 = (JsonBuilder) obj;
            builder2.setCoerceInputValues(true);
            builder2.setLenient(true);
            builder2.setIgnoreUnknownKeys(true);
            builder2.setExplicitNulls(false);
            return Unit.INSTANCE;
        } else if (index == 6) {
            JsonBuilder builder3 = (JsonBuilder) obj;
            // Index 6 switches these options off, so decoding is strict, default-valued properties
            // are not written and alternative property names are not recognized.
            builder3.setCoerceInputValues(false);
            builder3.setLenient(false);
            builder3.setEncodeDefaults(false);
            builder3.setUseAlternativeNames(false);
            return Unit.INSTANCE;
        } else if (index == 7) {
            JsonBuilder builder4 = (JsonBuilder) obj;
            // Indexes 7, 8 and 11 set the same two options; 9 and 10 match index 4.
            builder4.setExplicitNulls(false);
            builder4.setIgnoreUnknownKeys(true);
            return Unit.INSTANCE;
        } else if (index == 8) {
            JsonBuilder builder5 = (JsonBuilder) obj;
            builder5.setExplicitNulls(false);
            builder5.setIgnoreUnknownKeys(true);
            return Unit.INSTANCE;
        } else if (index == 9) {
            ((JsonBuilder) obj).setIgnoreUnknownKeys(true);
            return Unit.INSTANCE;
        } else if (index == 10) {
            ((JsonBuilder) obj).setIgnoreUnknownKeys(true);
            return Unit.INSTANCE;
        } else if (index == 11) {
            JsonBuilder builder6 = (JsonBuilder) obj;
            builder6.setExplicitNulls(false);
            builder6.setIgnoreUnknownKeys(true);
            return Unit.INSTANCE;
        } else if (index == 12) {
            obj.getClass();
            // obj must be non-null but is otherwise unused. nextInt spans the whole int range, so
            // the sum can wrap: Integer.MAX_VALUE plus 65536 gives Integer.MIN_VALUE + 65535.
            return Integer.valueOf(Random.Default.nextInt() + 65536);
        } else if (index == 13) {
            KClass classHandle = (KClass) obj;
            // Looks up the class's serializer. An interface without one gets a
            // PolymorphicSerializer, and any other class without one gives null.
            KSerializer serializer = SerializersKt.serializerOrNull(classHandle);
            if (serializer == null) {
                if (JvmClassMappingKt.getJavaClass(classHandle).isInterface()) {
                    return new PolymorphicSerializer(classHandle);
                }
                return null;
            }
            return serializer;
        } else if (index == 14) {
            KClass classHandle2 = (KClass) obj;
            KSerializer serializer2 = SerializersKt.serializerOrNull(classHandle2);
            if (serializer2 == null && JvmClassMappingKt.getJavaClass(classHandle2).isInterface()) {
                serializer2 = new PolymorphicSerializer(classHandle2);
            }
            if (serializer2 != null) {
                // Same lookup as index 13, but the serializer found is made nullable so null
                // values also pass.
                return BuiltinSerializersKt.getNullable(serializer2);
            }
            return null;
        } else if (index == 16) {
            Pair pair = (Pair) obj;
            String key = (String) pair.getFirst();
            Object value = pair.getSecond();
            // For example, ("page", 2) gives "page=2" and ("page", null) gives just "page".
            return value != null ? key + "=" + value : key;
        } else if (index == 17) {
            obj.getClass();
            // A new EnabledState is built on every call; obj only has to be non-null.
            return new EnabledState(true);
        } else if (index == 18) {
            Result result = (Result) obj;
            // Indexes 18, 19 and all others ignore the Result and return null.
            return null;
        } else if (index == 19) {
            Result result = (Result) obj;
            return null;
        } else {
            Result result = (Result) obj;
            return null;
        }
    }

    public LambdaDispatcher(int index) {
        this.index = index;
    }
}
