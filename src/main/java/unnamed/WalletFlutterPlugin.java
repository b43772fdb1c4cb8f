/*
 * Connects the plugin to a Flutter engine. onAttachedToEngine creates one coroutine scope, one
 * method channel and a fixed list of routers that all share that scope. It installs a dispatcher
 * over that list as the method channel's handler and opens an event channel whose stream handler
 * is an AuthStateHandler on the same scope. onDetachedFromEngine undoes this by clearing both
 * channel handlers and cancelling the scope, which ends any work the routers started. Detaching
 * before attaching throws UninitializedPropertyAccessException, since the fields start null.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class WalletFlutterPlugin implements PluginInterface {
    /**
     * Built in onAttachedToEngine and handed to the event channel; it stays null until then.
     */
    public AuthStateHandler authStateHandler;
    public PluginChannel eventChannel;
    /**
     * Created fresh on each attach and cancelled on detach; every router, the token provider and
     * the auth state handler run on it.
     */
    public CoroutineScope coroutineScope;
    /**
     * Set on attach and read on detach; its handler is the dispatcher over the router list.
     */
    public PluginChannel methodChannel;

    @Override
    public void onAttachedToEngine(PluginBinding binding) {
        // Throws NullPointerException on a null binding before any field is set, leaving the
        // plugin untouched.
        binding.getClass();
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        // One fresh supervisor job on the IO dispatcher, so cancelling this scope on detach stops
        // every handler's work together, while one failing handler leaves the others running.
        this.coroutineScope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
        // The same messenger serves both the method channel and the event channel.
        MessengerHandle messenger = binding.messenger;
        // Must exist before the handlers below, since MfaPromptRouter and CustomTokenProvider
        // receive it.
        this.methodChannel = new PluginChannel(messenger, "privy_flutter", 1);
        CoroutineScope routerScope = this.coroutineScope;
        // The field was just assigned, so this check passes in single-threaded use; each repeated
        // check below guards a fresh read of the same field.
        if (routerScope == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        // Every router below is built on the same scope; only its variant differs.
        WalletMethodRouter emailRouter = new WalletMethodRouter(routerScope, WalletMethodRouter.VARIANT_EMAIL);
        CoroutineScope routerScope2 = this.coroutineScope;
        if (routerScope2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter smsRouter = new WalletMethodRouter(routerScope2, WalletMethodRouter.VARIANT_SMS);
        CoroutineScope routerScope3 = this.coroutineScope;
        if (routerScope3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter coreRouter = new WalletMethodRouter(routerScope3, WalletMethodRouter.VARIANT_CORE);
        CoroutineScope routerScope4 = this.coroutineScope;
        if (routerScope4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter customTokenRouter = new WalletMethodRouter(routerScope4, WalletMethodRouter.VARIANT_CUSTOM_TOKEN);
        CoroutineScope routerScope5 = this.coroutineScope;
        if (routerScope5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter walletsRouter = new WalletMethodRouter(routerScope5, WalletMethodRouter.VARIANT_WALLETS);
        CoroutineScope routerScope6 = this.coroutineScope;
        if (routerScope6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter oauthRouter = new WalletMethodRouter(routerScope6, WalletMethodRouter.VARIANT_OAUTH);
        CoroutineScope routerScope7 = this.coroutineScope;
        if (routerScope7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter passkeyRouter = new WalletMethodRouter(routerScope7, WalletMethodRouter.VARIANT_PASSKEY);
        CoroutineScope routerScope8 = this.coroutineScope;
        if (routerScope8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter ethereumRouter = new WalletMethodRouter(routerScope8, WalletMethodRouter.VARIANT_ETHEREUM);
        CoroutineScope routerScope9 = this.coroutineScope;
        if (routerScope9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter solanaRouter = new WalletMethodRouter(routerScope9, WalletMethodRouter.VARIANT_SOLANA);
        CoroutineScope routerScope10 = this.coroutineScope;
        if (routerScope10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter signatureRouter = new WalletMethodRouter(routerScope10, WalletMethodRouter.VARIANT_STREAMING_SIGNATURE);
        CoroutineScope routerScope11 = this.coroutineScope;
        if (routerScope11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        PluginChannel methodChannel = this.methodChannel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("methodChannel");
            throw null;
        }
        // Unlike the WalletMethodRouter entries, this router also receives the method channel, not
        // only the scope.
        MfaPromptRouter mfaPromptRouter = new MfaPromptRouter(routerScope11, methodChannel);
        CoroutineScope routerScope12 = this.coroutineScope;
        if (routerScope12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter mfaSmsRouter = new WalletMethodRouter(routerScope12, WalletMethodRouter.VARIANT_MFA_SMS);
        CoroutineScope routerScope13 = this.coroutineScope;
        if (routerScope13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter mfaTotpRouter = new WalletMethodRouter(routerScope13, WalletMethodRouter.VARIANT_MFA_TOTP);
        CoroutineScope routerScope14 = this.coroutineScope;
        if (routerScope14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        WalletMethodRouter mfaPasskeyRouter = new WalletMethodRouter(routerScope14, WalletMethodRouter.VARIANT_MFA_PASSKEY);
        Context context = binding.context;
        // Throws NullPointerException on a null context before CustomTokenProvider receives it.
        context.getClass();
        PluginChannel methodChannel2 = this.methodChannel;
        if (methodChannel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("methodChannel");
            throw null;
        }
        CoroutineScope routerScope15 = this.coroutineScope;
        if (routerScope15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        CustomTokenProvider customTokenProvider = new CustomTokenProvider(context, methodChannel2, routerScope15);
        // DevVersionRouter is the only list entry built without the scope; it receives just this
        // one-name set.
        Set methodNames = SetsKt.setOf("setPubDevVersion");
        // Sixteen handlers go to the dispatcher in this fixed order; only MfaPromptRouter and
        // CustomTokenProvider also hold the method channel.
        List list = CollectionsKt.listOf(new MethodRouterBase[]{emailRouter, smsRouter, coreRouter, customTokenRouter, walletsRouter, oauthRouter, passkeyRouter, ethereumRouter, solanaRouter, signatureRouter, mfaPromptRouter, mfaSmsRouter, mfaTotpRouter, mfaPasskeyRouter, customTokenProvider, new DevVersionRouter(methodNames)});
        CoroutineScope routerScope16 = this.coroutineScope;
        if (routerScope16 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
        // Built before the method handler is installed, and attached to the event channel only
        // after that channel is created below.
        this.authStateHandler = new AuthStateHandler(routerScope16);
        PluginChannel methodChannel3 = this.methodChannel;
        if (methodChannel3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("methodChannel");
            throw null;
        }
        // From this call on, incoming method calls can reach the routers, so everything they use
        // is already built by this point.
        methodChannel3.setMethodCallHandler(new MethodCallDispatcher(10, list));
        // Created only after the method handler is in place; its stream handler is set right after
        // it.
        PluginChannel eventChannel = new PluginChannel(messenger, "privy_flutter/authState", 0);
        this.eventChannel = eventChannel;
        AuthStateHandler authStateHandler = this.authStateHandler;
        // Non-null here because it was assigned a few steps earlier; the else branch only mirrors
        // the uninitialized-property check.
        if (authStateHandler != null) {
            eventChannel.setStreamHandler(authStateHandler);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("authStateHandler");
            throw null;
        }
    }

    @Override
    public void onDetachedFromEngine(PluginBinding binding) {
        binding.getClass();
        PluginChannel methodChannel = this.methodChannel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("methodChannel");
            throw null;
        }
        // Both channel handlers are cleared before the scope is cancelled.
        methodChannel.setMethodCallHandler(null);
        PluginChannel eventChannel = this.eventChannel;
        if (eventChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("eventChannel");
            throw null;
        }
        eventChannel.setStreamHandler(null);
        CoroutineScope routerScope = this.coroutineScope;
        if (routerScope != null) {
            // A null cause cancels the supervisor job and every coroutine started in the scope; a
            // later attach builds a new scope rather than reusing this one.
            CoroutineScopeKt.cancel(routerScope, null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
            throw null;
        }
    }
}
