package unnamed;

import java.util.HashMap;

import kotlin.Result;
import kotlin.Unit;

/**
 * The index chosen at construction selects which branch invoke runs; indexes below 0 or above 19
 * take the last branch.
 */
public final class LambdaDispatcher implements UnaryFunction {

    public final int index;

    /**
     * Ignores the argument and fixes index 15, the projection renderer.
     */
    public LambdaDispatcher(TypeArgs TypeArgs) {
        this.index = 15;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        // Index 0 only rejects a null argument.
        if (i == 0) {
            ((ExecutorHolder) obj).getClass();
            return Unit.INSTANCE;
        } else if (i == 1) {
            JsonSettingsBuilder builder = (JsonSettingsBuilder) obj;
            // Lenient decoding: unknown keys are ignored, invalid values are coerced to defaults,
            // and null properties are left out when encoding.
            builder.coerceInputValues = true;
            builder.isLenient = true;
            builder.ignoreUnknownKeys = true;
            builder.explicitNulls = false;
            // Both PluginHelpers below register into this one collector; its maps become the
            // serializers module at the end, so every registration must come before that step.
            OAuthSignerAuth oAuthSignerAuth = new OAuthSignerAuth(7);
            PluginHelper pluginHelper = new PluginHelper(TypeProvider.kotlinClassOf(LinkedAccount.class));
            pluginHelper.registerSerializer(TypeProvider.kotlinClassOf(EmailLinkedAccount.class), EmailLinkedAccount.Companion.serializer());
            pluginHelper.registerSerializer(TypeProvider.kotlinClassOf(PhoneLinkedAccount.class), PhoneLinkedAccount.Companion.serializer());
            pluginHelper.registerSerializer(TypeProvider.kotlinClassOf(EthereumWalletLinkedAccount.class), EthereumWalletLinkedAccount.Companion.serializer());
            pluginHelper.registerSerializer(TypeProvider.kotlinClassOf(SolanaWalletLinkedAccount.class), SolanaWalletLinkedAccount.Companion.serializer());
            pluginHelper.registerSerializer(TypeProvider.kotlinClassOf(GoogleLinkedAccount.class), GoogleLinkedAccount.Companion.serializer());
            pluginHelper.registerSerializer(TypeProvider.kotlinClassOf(TwitterLinkedAccount.class), TwitterLinkedAccount.Companion.serializer());
            pluginHelper.registerSerializer(TypeProvider.kotlinClassOf(DiscordLinkedAccount.class), DiscordLinkedAccount.Companion.serializer());
            pluginHelper.registerSerializer(TypeProvider.kotlinClassOf(CustomAuthLinkedAccount.class), CustomAuthLinkedAccount.Companion.serializer());
            // Account types not listed here decode through FallbackLinkedAccount instead of
            // failing.
            pluginHelper.registerDeserializerProvider(new LambdaDispatcher(2));
            pluginHelper.registerSerializers(oAuthSignerAuth);
            PluginHelper pluginHelper2 = new PluginHelper(TypeProvider.kotlinClassOf(MfaMethod.class));
            pluginHelper2.registerSerializer(TypeProvider.kotlinClassOf(SmsMfaMethod.class), SmsMfaMethod.Companion.serializer());
            pluginHelper2.registerSerializer(TypeProvider.kotlinClassOf(TotpMfaMethod.class), TotpMfaMethod.Companion.serializer());
            pluginHelper2.registerSerializer(TypeProvider.kotlinClassOf(PasskeyMfaMethod.class), PasskeyMfaMethod.Companion.serializer());
            // Unknown MFA methods decode through FallbackMfaMethod.
            pluginHelper2.registerDeserializerProvider(new LambdaDispatcher(3));
            pluginHelper2.registerSerializers(oAuthSignerAuth);
            // The JSON field "type" names the subclass to decode.
            builder.classDiscriminator = "type";
            builder.serializersModule = new SerialModuleRegistry((HashMap) oAuthSignerAuth.method, (HashMap) oAuthSignerAuth.url, (HashMap) oAuthSignerAuth.requestBuilder, (HashMap) oAuthSignerAuth.body, (HashMap) oAuthSignerAuth.headers, false);
            return Unit.INSTANCE;
        } else if (i == 2) {
            return FallbackLinkedAccount.Companion.serializer();
        } else if (i == 3) {
            return FallbackMfaMethod.Companion.serializer();
        } else if (i == 4) {
            ((JsonSettingsBuilder) obj).ignoreUnknownKeys = true;
            return Unit.INSTANCE;
        } else if (i == 5) {
            JsonSettingsBuilder builder2 = (JsonSettingsBuilder) obj;
            builder2.coerceInputValues = true;
            builder2.isLenient = true;
            builder2.ignoreUnknownKeys = true;
            builder2.explicitNulls = false;
            return Unit.INSTANCE;
        } else if (i == 6) {
            JsonSettingsBuilder builder3 = (JsonSettingsBuilder) obj;
            // Strict settings: no coercion, no lenient parsing, defaults not encoded.
            builder3.coerceInputValues = false;
            builder3.isLenient = false;
            builder3.encodeDefaults = false;
            builder3.useAlternativeNames = false;
            return Unit.INSTANCE;
        } else if (i == 7) {
            JsonSettingsBuilder builder4 = (JsonSettingsBuilder) obj;
            builder4.explicitNulls = false;
            builder4.ignoreUnknownKeys = true;
            return Unit.INSTANCE;
        } else if (i == 8) {
            JsonSettingsBuilder builder5 = (JsonSettingsBuilder) obj;
            builder5.explicitNulls = false;
            builder5.ignoreUnknownKeys = true;
            return Unit.INSTANCE;
        } else if (i == 9) {
            ((JsonSettingsBuilder) obj).ignoreUnknownKeys = true;
            return Unit.INSTANCE;
        } else if (i == 10) {
            ((JsonSettingsBuilder) obj).ignoreUnknownKeys = true;
            return Unit.INSTANCE;
        } else if (i == 11) {
            JsonSettingsBuilder builder6 = (JsonSettingsBuilder) obj;
            builder6.explicitNulls = false;
            builder6.ignoreUnknownKeys = true;
            return Unit.INSTANCE;
        } else if (i == 12) {
            obj.getClass();
            // Offsets the random int by 65536, so 10 becomes 65546.
            return Integer.valueOf(PlatformCompat.Companion.nextInt() + 65536);
        } else if (i == 13) {
            ClassHandle classHandle = (ClassHandle) obj;
            JsonSerializer serializer = ErrorCodes.findSerializer(classHandle);
            // With no registered serializer, polymorphic types get a PolymorphicTypeSerializer and
            // anything else yields null.
            if (serializer == null) {
                if (StringUtils.isPolymorphicType(classHandle)) {
                    return new PolymorphicTypeSerializer(classHandle);
                }
                return null;
            }
            return serializer;
        } else if (i == 14) {
            ClassHandle classHandle2 = (ClassHandle) obj;
            JsonSerializer serializer2 = ErrorCodes.findSerializer(classHandle2);
            if (serializer2 == null && StringUtils.isPolymorphicType(classHandle2)) {
                serializer2 = new PolymorphicTypeSerializer(classHandle2);
            }
            if (serializer2 != null) {
                // Same lookup as index 13, but the result also accepts null values.
                return SerializerHelpers.toNullable(serializer2);
            }
            return null;
        } else if (i == 15) {
            // Renders a type projection as "*", "in T", "out T" or "T".
            TypeDefaults projection = (TypeDefaults) obj;
            TypeVariance variance = projection.variance;
            // A null variance marks a star projection.
            if (variance == null) {
                return "*";
            }
            GenericType type = projection.type;
            TypeArgs typeArgs;
            if (type instanceof TypeArgs) {
                typeArgs = (TypeArgs) type;
            } else {
                typeArgs = null;
            }
            String serialName;
            if (typeArgs != null) {
                serialName = typeArgs.render(true);
            } else {
                // Types that are not TypeArgs fall back to toString, giving "null" for a null
                // type.
                serialName = String.valueOf(type);
            }
            // Ordinals 0, 1 and 2 map to invariant, in and out; any other ordinal goes to
            // noMatchingBranch.
            int ordinal = variance.ordinal();
            if (ordinal == 0) {
                return serialName;
            }
            if (ordinal == 1) {
                return "in ".concat(serialName);
            }
            if (ordinal == 2) {
                return "out ".concat(serialName);
            }
            IllegalStateHelper.noMatchingBranch();
            return null;
        } else if (i == 16) {
            KeyValuePair pair = (KeyValuePair) obj;
            String key = (String) pair.first;
            Object value = pair.second;
            // ("a", 1) renders "a=1"; ("a", null) renders just "a".
            return value != null ? key + "=" + value : key;
        } else if (i == 17) {
            ((ScopeToken) obj).getClass();
            // After a null check, always reports enabled.
            return new EnabledState(true);
        } else if (i == 18) {
            Result result = (Result) obj;
            int counter = CompletionTracker.counter;
            return null;
        } else if (i == 19) {
            Result result = (Result) obj;
            int counter = ResultTracker.counter;
            return null;
        } else {
            Result result = (Result) obj;
            int counter = OutcomeTracker.counter;
            return null;
        }
    }

    public LambdaDispatcher(int i) {
        this.index = i;
    }
}
