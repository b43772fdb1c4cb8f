/*
 * Picks one object to build or look up in an authentication, MFA and embedded-wallet object graph,
 * based on an integer index. Each create() call runs the branch for index. It either asks
 * container.singletons.resolve for a keyed instance, passing another provider as the fallback, or
 * constructs the objects directly and returns them as Object. Nested providers get the same
 * container and authHolder, so the whole graph shares those two objects, and branches refer to
 * each other only by number. Branches that read authHolder.internalAuthManager need that field set
 * before create() runs; otherwise the Kotlin uninitialized-property exception is thrown.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Provider implementation that builds one object graph per index. create() keeps no state between
 * calls, so every `new` in a branch runs again each time it is called.
 */
public final class ServiceProvider implements Provider {
    /**
     * Picks the switch branch in create(). It is fixed at construction, so an instance builds the
     * same kind of object on every call. Values outside 0 to 28, including negatives, select the
     * default branch.
     */
    public final int index;
    /**
     * Source of every shared dependency read in create(): getters, public fields such as
     * pluginHost, constantProvider, authRepository, mfaListener, appId and apiConfig, and the
     * singletons registry used for keyed lookups. It is passed unchanged to each nested provider.
     */
    public final AppComponent container;
    /**
     * Holds the internalAuthManager reference. This class only reads the field and never writes
     * it, so it must be set before any branch that reads it runs. The reference is read again at
     * each use rather than cached, so every read has its own null check.
     */
    public final AuthHolder authHolder;

    /**
     * Accepts any int without checking it. The parameter order is container, authHolder, index,
     * which differs from the field order, and every nested ServiceProvider in create() is built in
     * this constructor order.
     */
    public ServiceProvider(AppComponent container, AuthHolder authHolder, int index) {
        this.index = index;
        this.container = container;
        this.authHolder = authHolder;
    }

    /**
     * Returns Object, so each caller casts to the type its index produces. For example:
     * MfaTokenRepository for 0, 2, 4, 5, 6, 9, 16, 17, 21, 23 and 25; InternalAuthManager for 1,
     * 3, 7, 8 and 10 to 15; EmbeddedWalletService for 18; MfaUseCases for 19; AuthFacade for 20;
     * CallbackQueue for 22 and 24; WalletApiClient for 26 and 28; AuthSessionManager for 27 and
     * the default. A wrong cast fails at the caller, not in this method.
     */
    @Override
    public final Object create() {
        // A branch either passes a key and a fallback factory to container.singletons.resolve, or
        // builds objects directly with `new`.
        switch (this.index) {
            // Cases 0, 2, 4, 6 and 9 share one shape, an MfaTokenRepository over the container's
            // config and lazy provider. They differ only in the nested index: 14, 11, 10, 13 and
            // 15.
            case 0: {
                // The first two MfaTokenRepository arguments come from container getters on each
                // call. Whether those getters hand back one shared instance is up to the
                // container; this branch adds no caching of its own.
                SdkPreferences preferences = this.container.getSdkPreferences();
                LazyProvider lazyProvider = this.container.getLazyDependency();
                // Worked example: index 0 builds an MfaTokenRepository whose third argument wraps a
                // provider with index 14. When that provider's create() runs, case 14 resolves the
                // auth manager through ManagerSupplier(authHolder, 2). Renumbering any case breaks
                // every provider that was constructed with the old number.
                ServiceProvider serviceProvider = new ServiceProvider(this.container, this.authHolder, 14);
                // This branch never calls create() on the nested provider; it only wraps it.
                // Building this repository therefore does not resolve the auth manager here. That
                // happens whenever the LazyProvider invokes index 14.
                return new MfaTokenRepository(preferences, lazyProvider, new LazyProvider(serviceProvider));
            }
            // Cases 1, 3, 7, 8, 11 and 15 differ only in the ManagerFactory number: 26, 27, 25,
            // 24, 29 and 28. ManagerFactory gets the authHolder but not the container. All ten
            // auth-manager cases pass the same registry key, so the fallback is the only thing
            // that tells them apart.
            case 1: {
                // The cast applies to whatever resolve returns. An object of another type under
                // this key raises ClassCastException here, not later where it is used.
                InternalAuthManager internalAuthManager2 = (InternalAuthManager) this.container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerFactory(this.authHolder, 26));
                return internalAuthManager2;
            }
            // Worked trace: index 2 wraps a provider with index 11, and case 11 resolves the auth
            // manager with ManagerFactory(authHolder, 29) as its fallback.
            case 2: {
                SdkPreferences preferences = this.container.getSdkPreferences();
                LazyProvider lazyProvider = this.container.getLazyDependency();
                ServiceProvider serviceProvider = new ServiceProvider(this.container, this.authHolder, 11);
                return new MfaTokenRepository(preferences, lazyProvider, new LazyProvider(serviceProvider));
            }
            // Same as case 1 except for the fallback, ManagerFactory number 27.
            case 3: {
                InternalAuthManager internalAuthManager3 = (InternalAuthManager) this.container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerFactory(this.authHolder, 27));
                return internalAuthManager3;
            }
            // Worked trace: index 4 wraps provider 10, whose case falls back to
            // ManagerSupplier(authHolder, 3).
            case 4: {
                SdkPreferences preferences = this.container.getSdkPreferences();
                LazyProvider lazyProvider = this.container.getLazyDependency();
                ServiceProvider serviceProvider = new ServiceProvider(this.container, this.authHolder, 10);
                return new MfaTokenRepository(preferences, lazyProvider, new LazyProvider(serviceProvider));
            }
            // Cases 5, 16 and 17 keep the MfaTokenRepository shape but wrap other provider
            // classes: TokenFactory 23, AuthServiceProvider 8 and TokenFactory 12. These numbers
            // are arguments to those classes and must not be read as cases of this switch.
            case 5: {
                SdkPreferences preferences = this.container.getSdkPreferences();
                LazyProvider lazyProvider = this.container.getLazyDependency();
                TokenFactory tokenFactory = new TokenFactory(this.container, this.authHolder, 23);
                return new MfaTokenRepository(preferences, lazyProvider, new LazyProvider(tokenFactory));
            }
            // Worked trace: index 6 wraps provider 13, which falls back to
            // ManagerSupplier(authHolder, 0).
            case 6: {
                SdkPreferences preferences = this.container.getSdkPreferences();
                LazyProvider lazyProvider = this.container.getLazyDependency();
                ServiceProvider serviceProvider = new ServiceProvider(this.container, this.authHolder, 13);
                return new MfaTokenRepository(preferences, lazyProvider, new LazyProvider(serviceProvider));
            }
            // Fallback is ManagerFactory 25, while case 8 below uses 24. Adjacent cases do not map
            // to increasing factory numbers, so check each pair on its own before editing.
            case 7: {
                InternalAuthManager internalAuthManager4 = (InternalAuthManager) this.container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerFactory(this.authHolder, 25));
                return internalAuthManager4;
            }
            case 8: {
                InternalAuthManager internalAuthManager5 = (InternalAuthManager) this.container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerFactory(this.authHolder, 24));
                return internalAuthManager5;
            }
            // Worked trace: index 9 wraps provider 15, which falls back to
            // ManagerFactory(authHolder, 28).
            case 9: {
                SdkPreferences preferences = this.container.getSdkPreferences();
                LazyProvider lazyProvider = this.container.getLazyDependency();
                ServiceProvider serviceProvider = new ServiceProvider(this.container, this.authHolder, 15);
                return new MfaTokenRepository(preferences, lazyProvider, new LazyProvider(serviceProvider));
            }
            // Cases 10, 12, 13 and 14 use ManagerSupplier instead of ManagerFactory, with numbers
            // 3, 1, 0 and 2. Cases 4, 6 and 0 wrap 10, 13 and 14, so their repositories end up
            // with ManagerSupplier fallbacks. Cases 2 and 9 reach ManagerFactory through 11 and
            // 15.
            case 10: {
                InternalAuthManager internalAuthManager6 = (InternalAuthManager) this.container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(this.authHolder, 3));
                return internalAuthManager6;
            }
            // Target of the lazy wrapper in case 2. Its fallback, ManagerFactory 29, is the
            // highest ManagerFactory number in this switch.
            case 11: {
                InternalAuthManager internalAuthManager7 = (InternalAuthManager) this.container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerFactory(this.authHolder, 29));
                return internalAuthManager7;
            }
            case 12: {
                // Fallback ManagerSupplier number 1. The other supplier cases use 0, 2 and 3.
                InternalAuthManager internalAuthManager8 = (InternalAuthManager) this.container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(this.authHolder, 1));
                return internalAuthManager8;
            }
            case 13: {
                // Target of the lazy wrapper in case 6; it falls back to ManagerSupplier number 0.
                InternalAuthManager internalAuthManager9 = (InternalAuthManager) this.container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(this.authHolder, 0));
                return internalAuthManager9;
            }
            case 14: {
                // Target of the lazy wrapper in case 0.
                InternalAuthManager internalAuthManager10 = (InternalAuthManager) this.container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(this.authHolder, 2));
                return internalAuthManager10;
            }
            case 15: {
                // Target of the lazy wrapper in case 9. Fallback ManagerFactory 28 is one below
                // case 11's 29.
                InternalAuthManager internalAuthManager11 = (InternalAuthManager) this.container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerFactory(this.authHolder, 28));
                return internalAuthManager11;
            }
            case 16: {
                SdkPreferences preferences = this.container.getSdkPreferences();
                LazyProvider lazyProvider = this.container.getLazyDependency();
                // The only MfaTokenRepository branch whose lazy argument is an
                // AuthServiceProvider. The 8 here is that class's argument, not a case of this
                // switch.
                AuthServiceProvider authServiceProvider = new AuthServiceProvider(this.container, this.authHolder, 8);
                return new MfaTokenRepository(preferences, lazyProvider, new LazyProvider(authServiceProvider));
            }
            case 17: {
                SdkPreferences preferences = this.container.getSdkPreferences();
                LazyProvider lazyProvider = this.container.getLazyDependency();
                // TokenFactory again, this time with 12 where case 5 uses 23.
                TokenFactory tokenFactory = new TokenFactory(this.container, this.authHolder, 12);
                return new MfaTokenRepository(preferences, lazyProvider, new LazyProvider(tokenFactory));
            }
            case 18: {
                // Dependencies read straight from the container are gathered first. The rest of
                // this case builds lazy wrappers, two ProviderPair values and one registry lookup,
                // then passes them all to a single nine-argument constructor.
                Logger logger = this.container.getLogger();
                StateUpdater stateUpdater = this.container.getStateUpdater();
                WalletConnectionManager walletConnectionManager = this.container.getWalletConnectionManager();
                // AppComponentFactory receives only the container, not the authHolder. The providers
                // built from it therefore cannot read internalAuthManager through this holder.
                AppComponentFactory appComponentFactory = new AppComponentFactory(this.container, 24);
                LazyProvider lazyProvider = new LazyProvider(appComponentFactory);
                MfaComponentProvider mfaComponentProvider = new MfaComponentProvider(this.container, this.authHolder, 18);
                // Each ProviderPair combines a container-only AppComponentFactory with an
                // MfaComponentProvider, 24 with 18 here and 22 with 20 below. Both halves are lazy
                // wrappers.
                ProviderPair providerPair = new ProviderPair(lazyProvider, new LazyProvider(mfaComponentProvider));
                // MfaComponentProvider 19 is wrapped alone and passed between the first pair and
                // appConfigFetcher. It is not part of either ProviderPair.
                MfaComponentProvider mfaComponentProvider2 = new MfaComponentProvider(this.container, this.authHolder, 19);
                LazyProvider lazyProvider2 = new LazyProvider(mfaComponentProvider2);
                // Read from the container between the two pairs. It becomes the constructor's
                // sixth argument.
                AppConfigFetcher appConfigFetcher = this.container.getAppConfigFetcher();
                AppComponentFactory appComponentFactory2 = new AppComponentFactory(this.container, 22);
                LazyProvider lazyProvider3 = new LazyProvider(appComponentFactory2);
                MfaComponentProvider mfaComponentProvider3 = new MfaComponentProvider(this.container, this.authHolder, 20);
                ProviderPair providerPair2 = new ProviderPair(lazyProvider3, new LazyProvider(mfaComponentProvider3));
                AppComponentFactory appComponentFactory3 = new AppComponentFactory(this.container, 23);
                // This dependency alone comes from the singletons registry, under the
                // embedded-wallet-repository key, with AppComponentFactory 23 as the fallback. The
                // result is cast to RpcRequestHandler, so a registered object of another type
                // fails at this cast.
                RpcRequestHandler rpcRequestHandler = (RpcRequestHandler) this.container.singletons.resolve("io.privy.wallet.EmbeddedWalletRepository", appComponentFactory3);
                this.container.getLogger();
                // A new ConstantProvider with argument 21 is made on every call. Cases 20, 26, 27,
                // 28 and the default take the container's constantProvider field instead.
                ConstantProvider constantProvider = new ConstantProvider(21);
                // Nine arguments, with the two ProviderPair values in positions four and seven.
                // Swapping providerPair and providerPair2 would still compile but would swap the
                // 24/18 and 22/20 pairings.
                EmbeddedWalletService embeddedWalletService = new EmbeddedWalletService(logger, stateUpdater, walletConnectionManager, providerPair, lazyProvider2, appConfigFetcher, providerPair2, rpcRequestHandler, constantProvider);
                return embeddedWalletService;
            }
            case 19: {
                // Nine modules follow, each in its own group that rereads internalAuthManager,
                // makes its own request helper and resolves its token repository. A null field at
                // any of the nine reads stops construction at that point, and nothing built so far
                // is returned.
                Object authManagerRef = this.authHolder.internalAuthManager;
                if (authManagerRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    // The uninitialized-property throw is expected never to return. If it ever does,
                    // `throw null` raises a NullPointerException, so this block can never fall
                    // through to the cast below with a null reference. Every repeated null check
                    // in this method relies on the same pattern.
                    throw null;
                }
                // The cast comes after the null check, so only a non-null reference reaches it. A
                // non-null value of another type would still fail the cast here.
                InternalAuthManager internalAuthManager = (InternalAuthManager) authManagerRef;
                PluginHost.Companion pluginHostCompanion = PluginHost.Companion;
                // This getApiClient() result feeds only this module's PluginHost. Each later group
                // calls the getter again for its own helper.
                AuthHeaderInjector header = this.container.getApiClient();
                // Every MFA module in this case gets its own new PluginHost, RequestBuilder or
                // PasskeyMfaApi, built around a fresh call to getApiClient(). Nothing in this
                // branch shares one of these instances between two modules.
                PluginHost pluginHost = new PluginHost(16, header);
                // The registry is read once into services and reused for all nine token-repository
                // lookups in this case.
                ModelMapper services = this.container.singletons;
                // Every lookup in this case uses the same MfaTokenRepository key but a different
                // MfaComponentProvider fallback: 0, 6, 7, 9, 11, 12, 1, 2 and 3, in construction
                // order. Changing one number changes only that module's fallback.
                MfaTokenRepository tokenRepository = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 0));
                SignerKeyStore signerKeyStore = this.container.getSignerKeyStore();
                Logger logger = this.container.getLogger();
                // Apart from the fallbacks, numbers 5, 8, 10, 13 and 4 are wrapped lazily as the
                // last argument of TotpModule, TotpMfa, SmsMfaEnrollment, SmsMfaManager and
                // PasskeyMfa. The two MfaCodeVerifier instances and the two passkey sub-modules
                // take no lazy provider.
                MfaComponentProvider mfaComponentProvider = new MfaComponentProvider(this.container, this.authHolder, 5);
                LazyProvider lazyProvider = new LazyProvider(mfaComponentProvider);
                // Argument order: auth manager, request helper, token repository, signer key
                // store, logger, lazy provider. SmsMfaEnrollment below uses the same order, with a
                // RequestBuilder in second place.
                TotpModule totpModule = new TotpModule(internalAuthManager, pluginHost, tokenRepository, signerKeyStore, logger, lazyProvider);
                Object authManagerRef2 = this.authHolder.internalAuthManager;
                if (authManagerRef2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager2 = (InternalAuthManager) authManagerRef2;
                AuthHeaderInjector header2 = this.container.getApiClient();
                PluginHost pluginHost2 = new PluginHost(16, header2);
                MfaTokenRepository tokenRepository2 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 6));
                Logger logger2 = this.container.getLogger();
                // The TOTP verifier takes four arguments and, unlike TotpModule, gets no signer
                // key store and no lazy provider.
                MfaCodeVerifier codeVerifier = new MfaCodeVerifier(internalAuthManager2, pluginHost2, tokenRepository2, logger2);
                Object authManagerRef3 = this.authHolder.internalAuthManager;
                if (authManagerRef3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager3 = (InternalAuthManager) authManagerRef3;
                AuthHeaderInjector header3 = this.container.getApiClient();
                PluginHost pluginHost3 = new PluginHost(16, header3);
                MfaTokenRepository tokenRepository3 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 7));
                Logger logger3 = this.container.getLogger();
                MfaComponentProvider mfaComponentProvider2 = new MfaComponentProvider(this.container, this.authHolder, 8);
                LazyProvider lazyProvider2 = new LazyProvider(mfaComponentProvider2);
                // This constructor takes totpModule and codeVerifier as arguments, so those two
                // objects have to be built above before this line runs.
                TotpMfa totpMfa = new TotpMfa(totpModule, codeVerifier, internalAuthManager3, pluginHost3, tokenRepository3, logger3, lazyProvider2);
                Object authManagerRef4 = this.authHolder.internalAuthManager;
                if (authManagerRef4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager4 = (InternalAuthManager) authManagerRef4;
                AuthHeaderInjector header4 = this.container.getApiClient();
                // The SMS group switches from PluginHost(16, header) to RequestBuilder(18,
                // header), and each SMS module gets a RequestBuilder of its own.
                RequestBuilder requestBuilder = new RequestBuilder(18, header4);
                MfaTokenRepository tokenRepository4 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 9));
                SignerKeyStore signerKeyStore2 = this.container.getSignerKeyStore();
                Logger logger4 = this.container.getLogger();
                MfaComponentProvider mfaComponentProvider3 = new MfaComponentProvider(this.container, this.authHolder, 10);
                LazyProvider lazyProvider3 = new LazyProvider(mfaComponentProvider3);
                // Built before codeVerifier2 and smsMfaManager because SmsMfaManager takes this
                // object as its first argument.
                SmsMfaEnrollment smsMfaEnrollment = new SmsMfaEnrollment(internalAuthManager4, requestBuilder, tokenRepository4, signerKeyStore2, logger4, lazyProvider3);
                Object authManagerRef5 = this.authHolder.internalAuthManager;
                if (authManagerRef5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager5 = (InternalAuthManager) authManagerRef5;
                AuthHeaderInjector header5 = this.container.getApiClient();
                RequestBuilder requestBuilder2 = new RequestBuilder(18, header5);
                MfaTokenRepository tokenRepository5 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 11));
                Logger logger5 = this.container.getLogger();
                // Same class as codeVerifier above, but built over a RequestBuilder rather than a
                // PluginHost. The two verifiers are separate instances with different request
                // helpers.
                MfaCodeVerifier codeVerifier2 = new MfaCodeVerifier(internalAuthManager5, requestBuilder2, tokenRepository5, logger5);
                Object authManagerRef6 = this.authHolder.internalAuthManager;
                if (authManagerRef6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager6 = (InternalAuthManager) authManagerRef6;
                AuthHeaderInjector header6 = this.container.getApiClient();
                RequestBuilder requestBuilder3 = new RequestBuilder(18, header6);
                MfaTokenRepository tokenRepository6 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 12));
                Logger logger6 = this.container.getLogger();
                MfaComponentProvider mfaComponentProvider4 = new MfaComponentProvider(this.container, this.authHolder, 13);
                LazyProvider lazyProvider4 = new LazyProvider(mfaComponentProvider4);
                // This constructor takes smsMfaEnrollment and codeVerifier2 as arguments, so both must
                // be created first. The six arguments that follow them repeat the same shape as
                // the enrollment group above, but use RequestBuilder instead of PluginHost.
                SmsMfaManager smsMfaManager = new SmsMfaManager(smsMfaEnrollment, codeVerifier2, internalAuthManager6, requestBuilder3, tokenRepository6, logger6, lazyProvider4);
                Object authManagerRef7 = this.authHolder.internalAuthManager;
                if (authManagerRef7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager7 = (InternalAuthManager) authManagerRef7;
                AuthHeaderInjector header7 = this.container.getApiClient();
                // PasskeyMfaApi takes only the header source, with no leading number, unlike
                // PluginHost and RequestBuilder.
                PasskeyMfaApi passkeyMfaApi = new PasskeyMfaApi(header7);
                MfaTokenRepository tokenRepository7 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 1));
                SignerKeyStore signerKeyStore3 = this.container.getSignerKeyStore();
                Logger logger7 = this.container.getLogger();
                // The passkey enroller takes five arguments ending with the signer key store and
                // logger. Like the verifier after it, it gets no lazy provider.
                PasskeyMfaEnroller passkeyMfaEnroller = new PasskeyMfaEnroller(internalAuthManager7, passkeyMfaApi, tokenRepository7, signerKeyStore3, logger7);
                Object authManagerRef8 = this.authHolder.internalAuthManager;
                if (authManagerRef8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager8 = (InternalAuthManager) authManagerRef8;
                AuthHeaderInjector header8 = this.container.getApiClient();
                PasskeyMfaApi passkeyMfaApi2 = new PasskeyMfaApi(header8);
                MfaTokenRepository tokenRepository8 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 2));
                AuthRepository authRepository = this.container.authRepository;
                Logger logger8 = this.container.getLogger();
                // This module takes the container's shared authRepository field instead of a
                // SignerKeyStore. That makes it the only module in this case whose fourth argument
                // is not the signer key store.
                PasskeyMfaVerifier passkeyMfaVerifier = new PasskeyMfaVerifier(internalAuthManager8, passkeyMfaApi2, tokenRepository8, authRepository, logger8);
                Object authManagerRef9 = this.authHolder.internalAuthManager;
                if (authManagerRef9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager9 = (InternalAuthManager) authManagerRef9;
                AuthHeaderInjector header9 = this.container.getApiClient();
                PasskeyMfaApi passkeyMfaApi3 = new PasskeyMfaApi(header9);
                MfaTokenRepository tokenRepository9 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 3));
                Logger logger9 = this.container.getLogger();
                MfaComponentProvider mfaComponentProvider5 = new MfaComponentProvider(this.container, this.authHolder, 4);
                LazyProvider lazyProvider5 = new LazyProvider(mfaComponentProvider5);
                // This constructor takes passkeyMfaEnroller and passkeyMfaVerifier, built just above,
                // followed by a third set of per-module dependencies that use PasskeyMfaApi.
                PasskeyMfa passkeyMfa = new PasskeyMfa(passkeyMfaEnroller, passkeyMfaVerifier, internalAuthManager9, passkeyMfaApi3, tokenRepository9, logger9, lazyProvider5);
                // The argument order is TOTP, then SMS, then passkey. All three groups are
                // built in full before this call, so nothing is returned until every MFA module
                // exists.
                MfaUseCases mfaUseCases = new MfaUseCases(totpMfa, smsMfaManager, passkeyMfa);
                return mfaUseCases;
            }
            case 20: {
                // Builds an AuthFacade around a newly assembled AuthSessionManager. Cases 26 and
                // 28 repeat these steps and wrap the facade in a WalletApiClient, while case 27
                // and the default stop at the session manager.
                SignerKeyStore signerKeyStore = this.container.getSignerKeyStore();
                ModelMapper services = this.container.singletons;
                StateUpdater stateUpdater = this.container.getStateUpdater();
                // This first auth-manager read becomes AuthSessionManager's second argument. Each
                // of the seven later reads feeds one helper built in between.
                Object authManagerRef = this.authHolder.internalAuthManager;
                if (authManagerRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager = (InternalAuthManager) authManagerRef;
                // caIdSource and logger are held for AuthSessionManager's third and fourth
                // arguments, after stateUpdater and the auth manager.
                CaIdSource caIdSource = this.container.getCaIdSource();
                Logger logger = this.container.getLogger();
                // Worked trace: the fallback is ServiceProvider 21, whose create() resolves a
                // different key, the RealMfaTokenRepository one, with RealFactory(container,
                // authHolder, 16) as its own fallback. A lookup here can therefore lead to a
                // second, nested registry lookup.
                MfaTokenRepository tokenRepository = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceProvider(this.container, this.authHolder, 21));
                AuthApiClient authApiClient = this.container.getAuthApiClient();
                Object authManagerRef2 = this.authHolder.internalAuthManager;
                if (authManagerRef2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager2 = (InternalAuthManager) authManagerRef2;
                Logger logger2 = this.container.getLogger();
                // The two AuthApi instances differ only in their last argument, 1 here and 0
                // below. The AuthSessionManager call receives the 1 instance first and the 0
                // instance second, so swapping the variables swaps the roles.
                AuthApi authApi = new AuthApi(authApiClient, internalAuthManager2, logger2, 1);
                AuthApiClient authApiClient2 = this.container.getAuthApiClient();
                Object authManagerRef3 = this.authHolder.internalAuthManager;
                if (authManagerRef3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager3 = (InternalAuthManager) authManagerRef3;
                Logger logger3 = this.container.getLogger();
                AuthApi authApi2 = new AuthApi(authApiClient2, internalAuthManager3, logger3, 0);
                AuthRepository.Companion companion = AuthRepository.Companion;
                Object authManagerRef4 = this.authHolder.internalAuthManager;
                if (authManagerRef4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager4 = (InternalAuthManager) authManagerRef4;
                // A new AuthRepository over the current auth manager goes to the session manager.
                // The PasskeyAuth module further down gets the container's authRepository field
                // instead, so the two are different objects.
                AuthRepository authRepository = new AuthRepository(internalAuthManager4);
                AuthApiClient authApiClient3 = this.container.getAuthApiClient();
                Object authManagerRef5 = this.authHolder.internalAuthManager;
                if (authManagerRef5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager5 = (InternalAuthManager) authManagerRef5;
                Logger logger4 = this.container.getLogger();
                // The SignInMessageFactory instances come in the opposite order: 0 is built first and passed
                // first, and 1 follows it. Keep this order separate from the AuthApi order
                // above.
                SignInMessageFactory signInFactory = new SignInMessageFactory(authApiClient3, internalAuthManager5, logger4, 0);
                AuthApiClient authApiClient4 = this.container.getAuthApiClient();
                Object authManagerRef6 = this.authHolder.internalAuthManager;
                if (authManagerRef6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager6 = (InternalAuthManager) authManagerRef6;
                Logger logger5 = this.container.getLogger();
                SignInMessageFactory signInFactory2 = new SignInMessageFactory(authApiClient4, internalAuthManager6, logger5, 1);
                // OAuthFlow uses the container's own pluginHost and constantProvider fields.
                // It does not use a new PluginHost like the MFA modules in case 19 do.
                PluginHost pluginHost = this.container.pluginHost;
                ConstantProvider constantProvider = this.container.constantProvider;
                AuthApiClient authApiClient5 = this.container.getAuthApiClient();
                Object authManagerRef7 = this.authHolder.internalAuthManager;
                if (authManagerRef7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager7 = (InternalAuthManager) authManagerRef7;
                Logger logger6 = this.container.getLogger();
                // Five arguments: the container's plugin host and constant provider, a new
                // getAuthApiClient() result, the auth manager and a logger.
                OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, authApiClient5, internalAuthManager7, logger6);
                AuthApiClient authApiClient6 = this.container.getAuthApiClient();
                Object authManagerRef8 = this.authHolder.internalAuthManager;
                if (authManagerRef8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager8 = (InternalAuthManager) authManagerRef8;
                AuthRepository containerAuthRepository = this.container.authRepository;
                Logger logger7 = this.container.getLogger();
                // Worked trace: provider 22 resolves the RealMfaManager key with RealFactory 15 as
                // its fallback. It is only wrapped here, so this case does not call it.
                ServiceProvider serviceProvider = new ServiceProvider(this.container, this.authHolder, 22);
                LazyProvider lazyProvider = new LazyProvider(serviceProvider);
                // Provider 23 resolves the RealMfaTokenRepository key with MfaComponentProvider 24
                // as its fallback. The passkey module therefore gets its repository by a different
                // path from the session manager's, which went through provider 21.
                MfaTokenRepository tokenRepository2 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceProvider(this.container, this.authHolder, 23));
                // Declared as PasskeyModule but built as PasskeyAuth. Its six arguments end with
                // the lazy provider and then the resolved repository.
                PasskeyModule passkeyModule = new PasskeyAuth(authApiClient6, internalAuthManager8, containerAuthRepository, logger7, lazyProvider, tokenRepository2);
                SignerKeyStore signerKeyStore2 = this.container.getSignerKeyStore();
                // Thirteen arguments, in the order the locals were gathered: stateUpdater, auth
                // manager, caIdSource, logger, token repository, both AuthApi, the new
                // AuthRepository, both SignInMessageFactory, oauthFlow, passkeyModule and the
                // second signer key store. Several share a type, so swapping two of them compiles
                // but changes behaviour.
                AuthSessionManager authSessionManager = new AuthSessionManager(stateUpdater, internalAuthManager, caIdSource, logger, tokenRepository, authApi, authApi2, authRepository, signInFactory, signInFactory2, oauthFlow, passkeyModule, signerKeyStore2);
                // The RealMfaManager key is resolved with ServiceProvider 24 as the fallback. Case
                // 24 builds a new CallbackQueue, so the cast matches what that fallback returns.
                CallbackQueue callbackQueue = (CallbackQueue) services.resolve("io.privy.auth.mfa.RealMfaManager", new ServiceProvider(this.container, this.authHolder, 24));
                Logger logger8 = this.container.getLogger();
                // getSignerKeyStore() is called twice in this case, once for the session manager and
                // once for the facade. The two arguments come from separate calls.
                return new AuthFacade(signerKeyStore, authSessionManager, callbackQueue, logger8);
            }
            case 21: {
                // Reached from case 20's first token lookup. It uses the RealMfaTokenRepository
                // key, not the MfaTokenRepository key, with RealFactory 16 as its fallback.
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) this.container.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new RealFactory(this.container, this.authHolder, 16));
                return mfaTokenRepository;
            }
            case 22: {
                // Target of case 20's lazy wrapper; the fallback is RealFactory 15.
                CallbackQueue callbackQueue = (CallbackQueue) this.container.singletons.resolve("io.privy.auth.mfa.RealMfaManager", new RealFactory(this.container, this.authHolder, 15));
                return callbackQueue;
            }
            case 23: {
                // Target of case 20's passkey token lookup. Same key as case 21, but the fallback
                // is MfaComponentProvider 24, not a RealFactory.
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) this.container.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 24));
                return mfaTokenRepository;
            }
            case 24: {
                // Builds the queue directly with no registry lookup, so a new CallbackQueue comes
                // back each time this branch runs. Any sharing depends on the registry lookup in
                // case 20 that uses this case as its fallback. The last two arguments are lazy
                // RealFactory 10 and 11.
                MfaRequiredListener mfaListener = this.container.mfaListener;
                Logger logger = this.container.getLogger();
                RealFactory realFactory = new RealFactory(this.container, this.authHolder, 10);
                LazyProvider lazyProvider = new LazyProvider(realFactory);
                RealFactory realFactory2 = new RealFactory(this.container, this.authHolder, 11);
                return new CallbackQueue(mfaListener, logger, lazyProvider, new LazyProvider(realFactory2));
            }
            case 25: {
                // Same RealMfaTokenRepository key as cases 21 and 23, with TokenFactory 17 as the
                // fallback.
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) this.container.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new TokenFactory(this.container, this.authHolder, 17));
                return mfaTokenRepository;
            }
            case 26: {
                // The header source is read first but used only as the WalletApiClient's first
                // argument at the end. The session-manager steps in between mirror case 20, with
                // RealFactory 24, 25, 26 and 27 in place of ServiceProvider 21, 22, 23 and 24.
                AuthHeaderInjector header = this.container.getApiClient();
                ModelMapper services = this.container.singletons;
                SignerKeyStore signerKeyStore = this.container.getSignerKeyStore();
                StateUpdater stateUpdater = this.container.getStateUpdater();
                // As in case 20, each of the eight groups from here to the facade rereads
                // internalAuthManager before building one helper. A null at any read throws, and
                // nothing is returned.
                Object authManagerRef = this.authHolder.internalAuthManager;
                if (authManagerRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager = (InternalAuthManager) authManagerRef;
                CaIdSource caIdSource = this.container.getCaIdSource();
                Logger logger = this.container.getLogger();
                // RealFactory 24 is the fallback for the session manager's token repository,
                // matching ServiceProvider 21 in case 20.
                MfaTokenRepository tokenRepository = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new RealFactory(this.container, this.authHolder, 24));
                AuthApiClient authApiClient = this.container.getAuthApiClient();
                Object authManagerRef2 = this.authHolder.internalAuthManager;
                if (authManagerRef2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager2 = (InternalAuthManager) authManagerRef2;
                Logger logger2 = this.container.getLogger();
                // AuthApi with 1 is built before AuthApi with 0, the same order as case 20, so the
                // session manager's sixth and seventh arguments line up the same way.
                AuthApi authApi = new AuthApi(authApiClient, internalAuthManager2, logger2, 1);
                AuthApiClient authApiClient2 = this.container.getAuthApiClient();
                Object authManagerRef3 = this.authHolder.internalAuthManager;
                if (authManagerRef3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager3 = (InternalAuthManager) authManagerRef3;
                Logger logger3 = this.container.getLogger();
                AuthApi authApi2 = new AuthApi(authApiClient2, internalAuthManager3, logger3, 0);
                AuthRepository.Companion companion = AuthRepository.Companion;
                Object authManagerRef4 = this.authHolder.internalAuthManager;
                if (authManagerRef4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager4 = (InternalAuthManager) authManagerRef4;
                AuthRepository authRepository = new AuthRepository(internalAuthManager4);
                AuthApiClient authApiClient3 = this.container.getAuthApiClient();
                Object authManagerRef5 = this.authHolder.internalAuthManager;
                if (authManagerRef5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager5 = (InternalAuthManager) authManagerRef5;
                Logger logger4 = this.container.getLogger();
                SignInMessageFactory signInFactory = new SignInMessageFactory(authApiClient3, internalAuthManager5, logger4, 0);
                AuthApiClient authApiClient4 = this.container.getAuthApiClient();
                Object authManagerRef6 = this.authHolder.internalAuthManager;
                if (authManagerRef6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager6 = (InternalAuthManager) authManagerRef6;
                Logger logger5 = this.container.getLogger();
                SignInMessageFactory signInFactory2 = new SignInMessageFactory(authApiClient4, internalAuthManager6, logger5, 1);
                PluginHost pluginHost = this.container.pluginHost;
                ConstantProvider constantProvider = this.container.constantProvider;
                AuthApiClient authApiClient5 = this.container.getAuthApiClient();
                Object authManagerRef7 = this.authHolder.internalAuthManager;
                if (authManagerRef7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager7 = (InternalAuthManager) authManagerRef7;
                Logger logger6 = this.container.getLogger();
                OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, authApiClient5, internalAuthManager7, logger6);
                AuthApiClient authApiClient6 = this.container.getAuthApiClient();
                Object authManagerRef8 = this.authHolder.internalAuthManager;
                if (authManagerRef8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager8 = (InternalAuthManager) authManagerRef8;
                AuthRepository containerAuthRepository = this.container.authRepository;
                Logger logger7 = this.container.getLogger();
                // RealFactory 25 is wrapped lazily for PasskeyAuth and 26 is the fallback for its
                // token repository, matching ServiceProvider numbers 22 and 23 in case 20.
                RealFactory realFactory = new RealFactory(this.container, this.authHolder, 25);
                LazyProvider lazyProvider = new LazyProvider(realFactory);
                MfaTokenRepository tokenRepository2 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new RealFactory(this.container, this.authHolder, 26));
                PasskeyModule passkeyModule = new PasskeyAuth(authApiClient6, internalAuthManager8, containerAuthRepository, logger7, lazyProvider, tokenRepository2);
                SignerKeyStore signerKeyStore2 = this.container.getSignerKeyStore();
                AuthSessionManager authSessionManager = new AuthSessionManager(stateUpdater, internalAuthManager, caIdSource, logger, tokenRepository, authApi, authApi2, authRepository, signInFactory, signInFactory2, oauthFlow, passkeyModule, signerKeyStore2);
                // RealFactory 27 is the fallback for the RealMfaManager lookup, in the place of
                // ServiceProvider 24 in case 20.
                CallbackQueue callbackQueue = (CallbackQueue) services.resolve("io.privy.auth.mfa.RealMfaManager", new RealFactory(this.container, this.authHolder, 27));
                Logger logger8 = this.container.getLogger();
                // The facade is not returned here. It becomes the WalletApiClient's second
                // argument.
                AuthFacade authFacade = new AuthFacade(signerKeyStore, authSessionManager, callbackQueue, logger8);
                // Copied from the container field without a check, so a null appId passes straight
                // into the client.
                String appId = this.container.appId;
                ApiConfig config = this.container.apiConfig;
                // Each client built here gets its own new CanonicalJsonEncoder, which is never shared
                // between calls to create().
                CanonicalJsonEncoder jsonEncoder = new CanonicalJsonEncoder();
                // The client receives the container's appId and apiConfig fields as they stand
                // at this moment. Only header and authFacade are produced inside this case.
                return new WalletApiClient(header, authFacade, appId, config, jsonEncoder);
            }
            case 27: {
                // Builds and returns only the AuthSessionManager: no AuthFacade, no RealMfaManager
                // lookup, and a single getSignerKeyStore() call. The token and passkey providers
                // are MfaComponentProvider 26, 27 and 28.
                StateUpdater stateUpdater = this.container.getStateUpdater();
                ModelMapper services = this.container.singletons;
                // The same reread-and-check pattern as case 20 repeats eight times in this case,
                // once per helper.
                Object authManagerRef = this.authHolder.internalAuthManager;
                if (authManagerRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager = (InternalAuthManager) authManagerRef;
                CaIdSource caIdSource = this.container.getCaIdSource();
                Logger logger = this.container.getLogger();
                // MfaComponentProvider 26 plays the role of ServiceProvider 21 in case 20 for the
                // session manager's token repository.
                MfaTokenRepository tokenRepository = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 26));
                AuthApiClient authApiClient = this.container.getAuthApiClient();
                Object authManagerRef2 = this.authHolder.internalAuthManager;
                if (authManagerRef2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager2 = (InternalAuthManager) authManagerRef2;
                Logger logger2 = this.container.getLogger();
                AuthApi authApi = new AuthApi(authApiClient, internalAuthManager2, logger2, 1);
                AuthApiClient authApiClient2 = this.container.getAuthApiClient();
                Object authManagerRef3 = this.authHolder.internalAuthManager;
                if (authManagerRef3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager3 = (InternalAuthManager) authManagerRef3;
                Logger logger3 = this.container.getLogger();
                AuthApi authApi2 = new AuthApi(authApiClient2, internalAuthManager3, logger3, 0);
                AuthRepository.Companion companion = AuthRepository.Companion;
                Object authManagerRef4 = this.authHolder.internalAuthManager;
                if (authManagerRef4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager4 = (InternalAuthManager) authManagerRef4;
                AuthRepository authRepository = new AuthRepository(internalAuthManager4);
                AuthApiClient authApiClient3 = this.container.getAuthApiClient();
                Object authManagerRef5 = this.authHolder.internalAuthManager;
                if (authManagerRef5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager5 = (InternalAuthManager) authManagerRef5;
                Logger logger4 = this.container.getLogger();
                SignInMessageFactory signInFactory = new SignInMessageFactory(authApiClient3, internalAuthManager5, logger4, 0);
                AuthApiClient authApiClient4 = this.container.getAuthApiClient();
                Object authManagerRef6 = this.authHolder.internalAuthManager;
                if (authManagerRef6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager6 = (InternalAuthManager) authManagerRef6;
                Logger logger5 = this.container.getLogger();
                SignInMessageFactory signInFactory2 = new SignInMessageFactory(authApiClient4, internalAuthManager6, logger5, 1);
                PluginHost pluginHost = this.container.pluginHost;
                ConstantProvider constantProvider = this.container.constantProvider;
                AuthApiClient authApiClient5 = this.container.getAuthApiClient();
                Object authManagerRef7 = this.authHolder.internalAuthManager;
                if (authManagerRef7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager7 = (InternalAuthManager) authManagerRef7;
                Logger logger6 = this.container.getLogger();
                OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, authApiClient5, internalAuthManager7, logger6);
                AuthApiClient authApiClient6 = this.container.getAuthApiClient();
                Object authManagerRef8 = this.authHolder.internalAuthManager;
                if (authManagerRef8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager8 = (InternalAuthManager) authManagerRef8;
                AuthRepository containerAuthRepository = this.container.authRepository;
                Logger logger7 = this.container.getLogger();
                // MfaComponentProvider 27 is wrapped lazily and 28 is the fallback for
                // PasskeyAuth's repository lookup.
                MfaComponentProvider mfaComponentProvider = new MfaComponentProvider(this.container, this.authHolder, 27);
                LazyProvider lazyProvider = new LazyProvider(mfaComponentProvider);
                MfaTokenRepository tokenRepository2 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentProvider(this.container, this.authHolder, 28));
                PasskeyModule passkeyModule = new PasskeyAuth(authApiClient6, internalAuthManager8, containerAuthRepository, logger7, lazyProvider, tokenRepository2);
                SignerKeyStore signerKeyStore = this.container.getSignerKeyStore();
                // Same thirteen-argument order as case 20. The signer key store read just above is
                // the last argument.
                return new AuthSessionManager(stateUpdater, internalAuthManager, caIdSource, logger, tokenRepository, authApi, authApi2, authRepository, signInFactory, signInFactory2, oauthFlow, passkeyModule, signerKeyStore);
            }
            case 28: {
                // Case 28 mirrors case 26 step for step, from the header through the CanonicalJsonEncoder.
                // The only difference is that every factory here is ServiceFactory3 0 to 3 instead
                // of RealFactory.
                AuthHeaderInjector header = this.container.getApiClient();
                ModelMapper services = this.container.singletons;
                SignerKeyStore signerKeyStore = this.container.getSignerKeyStore();
                StateUpdater stateUpdater = this.container.getStateUpdater();
                Object authManagerRef = this.authHolder.internalAuthManager;
                if (authManagerRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager = (InternalAuthManager) authManagerRef;
                CaIdSource caIdSource = this.container.getCaIdSource();
                Logger logger = this.container.getLogger();
                // ServiceFactory3 0 sits where case 26 has RealFactory 24.
                MfaTokenRepository tokenRepository = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(this.container, this.authHolder, 0));
                AuthApiClient authApiClient = this.container.getAuthApiClient();
                Object authManagerRef2 = this.authHolder.internalAuthManager;
                if (authManagerRef2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager2 = (InternalAuthManager) authManagerRef2;
                Logger logger2 = this.container.getLogger();
                AuthApi authApi = new AuthApi(authApiClient, internalAuthManager2, logger2, 1);
                AuthApiClient authApiClient2 = this.container.getAuthApiClient();
                Object authManagerRef3 = this.authHolder.internalAuthManager;
                if (authManagerRef3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager3 = (InternalAuthManager) authManagerRef3;
                Logger logger3 = this.container.getLogger();
                AuthApi authApi2 = new AuthApi(authApiClient2, internalAuthManager3, logger3, 0);
                AuthRepository.Companion companion = AuthRepository.Companion;
                Object authManagerRef4 = this.authHolder.internalAuthManager;
                if (authManagerRef4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager4 = (InternalAuthManager) authManagerRef4;
                AuthRepository authRepository = new AuthRepository(internalAuthManager4);
                AuthApiClient authApiClient3 = this.container.getAuthApiClient();
                Object authManagerRef5 = this.authHolder.internalAuthManager;
                if (authManagerRef5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager5 = (InternalAuthManager) authManagerRef5;
                Logger logger4 = this.container.getLogger();
                SignInMessageFactory signInFactory = new SignInMessageFactory(authApiClient3, internalAuthManager5, logger4, 0);
                AuthApiClient authApiClient4 = this.container.getAuthApiClient();
                Object authManagerRef6 = this.authHolder.internalAuthManager;
                if (authManagerRef6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager6 = (InternalAuthManager) authManagerRef6;
                Logger logger5 = this.container.getLogger();
                SignInMessageFactory signInFactory2 = new SignInMessageFactory(authApiClient4, internalAuthManager6, logger5, 1);
                PluginHost pluginHost = this.container.pluginHost;
                ConstantProvider constantProvider = this.container.constantProvider;
                AuthApiClient authApiClient5 = this.container.getAuthApiClient();
                Object authManagerRef7 = this.authHolder.internalAuthManager;
                if (authManagerRef7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager7 = (InternalAuthManager) authManagerRef7;
                Logger logger6 = this.container.getLogger();
                OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, authApiClient5, internalAuthManager7, logger6);
                AuthApiClient authApiClient6 = this.container.getAuthApiClient();
                Object authManagerRef8 = this.authHolder.internalAuthManager;
                if (authManagerRef8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager8 = (InternalAuthManager) authManagerRef8;
                AuthRepository containerAuthRepository = this.container.authRepository;
                Logger logger7 = this.container.getLogger();
                // ServiceFactory3 1 is the lazy passkey argument, and 2 is the fallback for the
                // passkey repository lookup.
                ServiceFactory3 serviceFactory3 = new ServiceFactory3(this.container, this.authHolder, 1);
                LazyProvider lazyProvider = new LazyProvider(serviceFactory3);
                MfaTokenRepository tokenRepository2 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(this.container, this.authHolder, 2));
                PasskeyModule passkeyModule = new PasskeyAuth(authApiClient6, internalAuthManager8, containerAuthRepository, logger7, lazyProvider, tokenRepository2);
                SignerKeyStore signerKeyStore2 = this.container.getSignerKeyStore();
                AuthSessionManager authSessionManager = new AuthSessionManager(stateUpdater, internalAuthManager, caIdSource, logger, tokenRepository, authApi, authApi2, authRepository, signInFactory, signInFactory2, oauthFlow, passkeyModule, signerKeyStore2);
                // ServiceFactory3 3 is the RealMfaManager fallback.
                CallbackQueue callbackQueue = (CallbackQueue) services.resolve("io.privy.auth.mfa.RealMfaManager", new ServiceFactory3(this.container, this.authHolder, 3));
                Logger logger8 = this.container.getLogger();
                AuthFacade authFacade = new AuthFacade(signerKeyStore, authSessionManager, callbackQueue, logger8);
                String appId = this.container.appId;
                ApiConfig config = this.container.apiConfig;
                CanonicalJsonEncoder jsonEncoder = new CanonicalJsonEncoder();
                // Returns a WalletApiClient built as in case 26, with its own new encoder.
                return new WalletApiClient(header, authFacade, appId, config, jsonEncoder);
            }
            default: {
                // Every index not listed above lands here, including negative values and values
                // from 29 up. For example, index 29 or -1 builds this AuthSessionManager. It
                // follows case 27, with ServiceFactory3 14, 15 and 16 as the token-repository
                // fallback, the lazy passkey argument and the passkey repository fallback.
                StateUpdater stateUpdater = this.container.getStateUpdater();
                ModelMapper services = this.container.singletons;
                Object authManagerRef = this.authHolder.internalAuthManager;
                if (authManagerRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager = (InternalAuthManager) authManagerRef;
                CaIdSource caIdSource = this.container.getCaIdSource();
                Logger logger = this.container.getLogger();
                // ServiceFactory3 14 is the session manager's token-repository fallback.
                MfaTokenRepository tokenRepository = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(this.container, this.authHolder, 14));
                AuthApiClient authApiClient = this.container.getAuthApiClient();
                Object authManagerRef2 = this.authHolder.internalAuthManager;
                if (authManagerRef2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager2 = (InternalAuthManager) authManagerRef2;
                Logger logger2 = this.container.getLogger();
                AuthApi authApi = new AuthApi(authApiClient, internalAuthManager2, logger2, 1);
                AuthApiClient authApiClient2 = this.container.getAuthApiClient();
                Object authManagerRef3 = this.authHolder.internalAuthManager;
                if (authManagerRef3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager3 = (InternalAuthManager) authManagerRef3;
                Logger logger3 = this.container.getLogger();
                AuthApi authApi2 = new AuthApi(authApiClient2, internalAuthManager3, logger3, 0);
                AuthRepository.Companion companion = AuthRepository.Companion;
                Object authManagerRef4 = this.authHolder.internalAuthManager;
                if (authManagerRef4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager4 = (InternalAuthManager) authManagerRef4;
                AuthRepository authRepository = new AuthRepository(internalAuthManager4);
                AuthApiClient authApiClient3 = this.container.getAuthApiClient();
                Object authManagerRef5 = this.authHolder.internalAuthManager;
                if (authManagerRef5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager5 = (InternalAuthManager) authManagerRef5;
                Logger logger4 = this.container.getLogger();
                SignInMessageFactory signInFactory = new SignInMessageFactory(authApiClient3, internalAuthManager5, logger4, 0);
                AuthApiClient authApiClient4 = this.container.getAuthApiClient();
                Object authManagerRef6 = this.authHolder.internalAuthManager;
                if (authManagerRef6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager6 = (InternalAuthManager) authManagerRef6;
                Logger logger5 = this.container.getLogger();
                SignInMessageFactory signInFactory2 = new SignInMessageFactory(authApiClient4, internalAuthManager6, logger5, 1);
                PluginHost pluginHost = this.container.pluginHost;
                ConstantProvider constantProvider = this.container.constantProvider;
                AuthApiClient authApiClient5 = this.container.getAuthApiClient();
                Object authManagerRef7 = this.authHolder.internalAuthManager;
                if (authManagerRef7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager7 = (InternalAuthManager) authManagerRef7;
                Logger logger6 = this.container.getLogger();
                OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, authApiClient5, internalAuthManager7, logger6);
                AuthApiClient authApiClient6 = this.container.getAuthApiClient();
                Object authManagerRef8 = this.authHolder.internalAuthManager;
                if (authManagerRef8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                    throw null;
                }
                InternalAuthManager internalAuthManager8 = (InternalAuthManager) authManagerRef8;
                AuthRepository containerAuthRepository = this.container.authRepository;
                Logger logger7 = this.container.getLogger();
                // ServiceFactory3 15 is wrapped lazily, and 16 is the fallback for PasskeyAuth's
                // repository lookup.
                ServiceFactory3 serviceFactory3 = new ServiceFactory3(this.container, this.authHolder, 15);
                LazyProvider lazyProvider = new LazyProvider(serviceFactory3);
                MfaTokenRepository tokenRepository2 = (MfaTokenRepository) services.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(this.container, this.authHolder, 16));
                PasskeyModule passkeyModule = new PasskeyAuth(authApiClient6, internalAuthManager8, containerAuthRepository, logger7, lazyProvider, tokenRepository2);
                SignerKeyStore signerKeyStore = this.container.getSignerKeyStore();
                // Returns the session manager directly, as case 27 does. The signer key store read
                // just above is its last argument.
                return new AuthSessionManager(stateUpdater, internalAuthManager, caIdSource, logger, tokenRepository, authApi, authApi2, authRepository, signInFactory, signInFactory2, oauthFlow, passkeyModule, signerKeyStore);
            }
        }
    }
}
