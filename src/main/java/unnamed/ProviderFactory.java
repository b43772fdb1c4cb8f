/*
 * Supplies one object per kind, with invoke choosing it from the kind fixed at construction. Kinds
 * return serializers for singleton resource objects, enum serializers that map constants to wire
 * strings, shared element descriptors, fresh empty collections, helper objects or Unit. Any kind
 * without a case gets a new Json configured by LambdaDispatcher(4).
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.Unit;

public final class ProviderFactory implements Provider {

    /**
     * Only kinds 0 through 28 have their own case.
     */
    public final int kind;

    /**
     * Ignores the component and fixes kind 11, so invoke returns a new CanonicalJsonEncoder.
     */
    public ProviderFactory(AppComponent preferencesHolder) {
        this.kind = 11;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Serializes a singleton by serial name and instance, carrying the given
                // annotations.
                return new ObjectInstanceSerializer("io.privy.analytics.AnalyticsResource", AnalyticsResource.INSTANCE, new Annotation[]{new AnalyticsResourceAnnotation(0)});
            case 1:
                return new ComponentVariant(0);
            case 2:
                // Names match constants by position: the first constant is written as "ethereum"
                // and the second as "solana"; each null entry means that constant has no
                // annotations.
                return SerializerHelpers.createEnumSerializer("io.privy.wallet.ChainType", Network3.values(), new String[]{"ethereum", "solana"}, new Annotation[][]{null, null});
            case 3:
                // Kinds 3, 4 and 5 produce nothing beyond Unit.
                return Unit.INSTANCE;
            case 4:
                return Unit.INSTANCE;
            case 5:
                return Unit.INSTANCE;
            case 6:
                return SerializerHelpers.createEnumSerializer("io.privy.appconfig.EmbeddedWalletMode", EmbeddedWalletMode.values(), new String[]{"legacy-embedded-wallets-only", "user-controlled-server-wallets-only"}, new Annotation[][]{null, null});
            case 7:
                return new DefaultHolder();
            case 8:
                // Kinds 7 to 11 build a new object on every call, so two calls never return the
                // same object.
                return new ArrayList();
            case 9:
                return new ArrayList();
            case 10:
                return new LinkedHashMap();
            case 11:
                return new CanonicalJsonEncoder();
            case 12:
                // Kinds 12 to 16 return existing static descriptors, the same object on every
                // call.
                return PrimitiveElementCodec.descriptor;
            case 13:
                return NullElementCodec.descriptor;
            case 14:
                return LiteralElementCodec.descriptor;
            case 15:
                return ObjectElementCodec.descriptor;
            case 16:
                return ArrayElementCodec.descriptor;
            case 17:
                // Each resource kind pairs its singleton with a ResourcePath of a path string and
                // a number; the number is 2 for these paths and 0 for the mfa ones.
                return new ObjectInstanceSerializer("io.privy.auth.internal.LogoutSessionResource", LogoutSessionResource.INSTANCE, new Annotation[]{new ResourcePath("sessions/logout", 2)});
            case 18:
                return new ObjectInstanceSerializer("io.privy.auth.internal.OauthInitResource", OauthInitResource.INSTANCE, new Annotation[]{new ResourcePath("oauth/init", 2)});
            case 19:
                // A new client builder is made for each holder.
                return new ExecutorHolder(new OkHttpClientBuilder());
            case 20:
                return new ObjectInstanceSerializer("io.privy.auth.internal.PasskeyAuthenticateInitResource", PasskeyAuthenticateInitResource.INSTANCE, new Annotation[]{new ResourcePath("passkeys/authenticate/init", 2)});
            case 21:
                return new ObjectInstanceSerializer("io.privy.auth.internal.PasskeyLinkInitResource", PasskeyLinkInitResource.INSTANCE, new Annotation[]{new ResourcePath("passkeys/link/init", 2)});
            case 22:
                return new ObjectInstanceSerializer("io.privy.auth.internal.PasskeyLinkResource", PasskeyLinkResource.INSTANCE, new Annotation[]{new ResourcePath("passkeys/link", 2)});
            case 23:
                return new ObjectInstanceSerializer("io.privy.auth.mfa.api.passkey.PasskeyMfaEnrollmentResource", PasskeyMfaEnrollmentResource.INSTANCE, new Annotation[]{new ResourcePath("mfa/passkeys/enrollment", 0)});
            case 24:
                return new ObjectInstanceSerializer("io.privy.auth.mfa.api.passkey.PasskeyMfaInitResource", PasskeyMfaInitResource.INSTANCE, new Annotation[]{new ResourcePath("mfa/passkeys/init", 0)});
            case 25:
                return new ObjectInstanceSerializer("io.privy.auth.mfa.api.passkey.PasskeyMfaVerifyResource", PasskeyMfaVerifyResource.INSTANCE, new Annotation[]{new ResourcePath("mfa/passkeys/verify", 0)});
            case 26:
                return new ObjectInstanceSerializer("io.privy.auth.internal.PasskeyRegisterInitResource", PasskeyRegisterInitResource.INSTANCE, new Annotation[]{new ResourcePath("passkeys/register/init", 2)});
            case 27:
                return new ObjectInstanceSerializer("io.privy.auth.internal.PasskeyRegisterResource", PasskeyRegisterResource.INSTANCE, new Annotation[]{new ResourcePath("passkeys/register", 2)});
            case 28:
                // Eleven names match the RequestKind constants by position, with no annotations on
                // any of them.
                return SerializerHelpers.createEnumSerializer("io.privy.wallet.webview.PrivyEventType", RequestKind.values(), new String[]{"privy:iframe:ready", "privy:wallet:create", "privy:solana-wallet:create", "privy:wallets:add", "privy:wallets:connect", "privy:wallets:recover", "privy:wallets:rpc", "privy:user-signer:sign", "privy:mfa:set-token", "privy:mfa:clear", "privy:delegated-actions:consent"}, new Annotation[][]{null, null, null, null, null, null, null, null, null, null, null});
            default:
                // Reached by negative kinds and kinds above 28; LambdaDispatcher(4) only turns on
                // ignoring unknown keys.
                return StringUtils.createJson(new LambdaDispatcher(4));
        }
    }

    public ProviderFactory(int kind) {
        this.kind = kind;
    }
}
