/*
 * Supplies one dependency object per instance: the int id fixed at construction picks a branch of
 * get(), and get() looks up or builds that object again on every call. Look-up branches pass a
 * string key and a newly constructed factory, built from the same AppComponent and AuthHolder, to
 * appComponent.singletons.resolve and cast the result. Building branches read services and fields
 * from the AppComponent and an InternalAuthManager, which comes either from authHolder.value or
 * from a keyed resolve. They wire these into auth objects, and some wrap the result further into
 * an AuthFacade, a WalletApiClient and an RPC handler or wrapper. Branches that read
 * authHolder.value directly need it set before get() runs.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the MFA and wallet dependencies of an {@link AppComponent}; the id chosen at construction
 * selects which dependency {@link #get()} returns.
 */
public final class MfaComponentProvider implements Provider {
    /**
     * Branch selector read by get(). It is final, so one instance serves one branch for its whole
     * life. Any value outside 0 to 28, negatives included, takes the default branch.
     */
    public final int id;
    /**
     * Source of every service, field and singleton registry that get() touches. It is passed on
     * unchanged to each nested factory that get() creates, so the whole graph built from one
     * provider shares this one component.
     */
    public final AppComponent container;
    /**
     * Holder whose value field must contain the internal auth manager for the branches that read
     * it directly. It is also handed to every nested factory and supplier, so those share whatever
     * value this holder carries at the time they run.
     */
    public final AuthHolder authHolder;

    /**
     * The parameter order is (component, holder, id), while the fields are declared id first.
     * Nested providers created inside get() follow the parameter order, for example new
     * MfaComponentProvider(appComponent, authHolder, 21).
     */
    public MfaComponentProvider(AppComponent appComponent, AuthHolder authHolder, int id) {
        this.id = id;
        this.container = appComponent;
        this.authHolder = authHolder;
    }

    /**
     * Returns Object, so callers must cast to the type of the chosen branch. Building branches
     * create new objects on each call, and nothing here caches them. A repeated call with a
     * building id therefore yields a different instance, while look-up branches return whatever
     * resolve hands back.
     */
    @Override
    public final Object get() {
        // The three fields are copied into locals once, so every branch below works from the same
        // id, holder and component for the rest of this call.
        int id = this.id;
        AuthHolder authHolder = this.authHolder;
        AppComponent appComponent = this.container;
        // Cases 0 to 13 and 26 to 28 only look a value up through appComponent.singletons.resolve. Cases 14 to
        // 20 assemble a full auth and wallet graph. Cases 21 to 25 and the default construct a
        // single repository or manager directly.
        switch (id) {
            // Pattern shared by every look-up branch: a key string and a new factory go to
            // singletons.resolve, and the result is cast. If resolve yields an object of another
            // class, the cast throws ClassCastException. The factory is built with the same
            // component and holder as this provider, with its own id.
            case 0:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new RealFactory(appComponent, authHolder, 22));
                    // Calling getClass() on the cast result throws NullPointerException when
                    // resolve returned null. This makes the branch fail here rather than hand a
                    // null back to the caller of get().
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            // The factory here is another MfaComponentProvider with id 21. If its get() runs, it
            // takes case 21 below and builds a new MfaTokenRepository from the SDK preferences,
            // the lazy dependency and a lazy TokenDependencyProvider with id 0.
            case 1:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaComponentProvider(appComponent, authHolder, 21));
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            case 2:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new RealFactory(appComponent, authHolder, 29));
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            // Same key as cases 0 to 2; only the factory class and its id differ. Here it is a
            // ServiceFactory3 with id 4. Cases 0, 1, 2, 3, 6, 7, 9, 11, 12, 26 and 28 all resolve
            // the same RealMfaTokenRepository key.
            case 3:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 4));
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            // Uses the RealMfaManager key instead of the token repository key. Cases 4, 5, 8, 10,
            // 13 and 27 resolve this key, each with its own factory.
            case 4:
                {
                    RealMfaManager verifier = (RealMfaManager) appComponent.singletons.resolve("io.privy.auth.mfa.RealMfaManager", new RealFactory(appComponent, authHolder, 12));
                    verifier.getClass();
                    return verifier;
                }
            case 5:
                {
                    RealMfaManager verifier = (RealMfaManager) appComponent.singletons.resolve("io.privy.auth.mfa.RealMfaManager", new ServiceFactory3(appComponent, authHolder, 22));
                    verifier.getClass();
                    return verifier;
                }
            case 6:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 27));
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            // The nested provider has id 22. If its get() runs, it takes case 22 and builds an
            // MfaTokenRepository whose lazy token source is an MfaDependencyProvider with id 24.
            case 7:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaComponentProvider(appComponent, authHolder, 22));
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            case 8:
                {
                    RealMfaManager verifier = (RealMfaManager) appComponent.singletons.resolve("io.privy.auth.mfa.RealMfaManager", new RealFactory(appComponent, authHolder, 0));
                    verifier.getClass();
                    return verifier;
                }
            // The nested provider has id 29, for which no case exists. If its get() runs, it falls
            // to the default branch and builds an MfaTokenRepository whose lazy token source is an
            // AuthDependencyProvider with id 14.
            case 9:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaComponentProvider(appComponent, authHolder, 29));
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            // The nested provider has id 25. If its get() runs, it takes case 25, which builds a
            // CallbackQueue rather than a repository. Whatever resolve returns is still cast to
            // RealMfaManager on this line.
            case 10:
                {
                    RealMfaManager verifier = (RealMfaManager) appComponent.singletons.resolve("io.privy.auth.mfa.RealMfaManager", new MfaComponentProvider(appComponent, authHolder, 25));
                    verifier.getClass();
                    return verifier;
                }
            case 11:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 21));
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            case 12:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new RealFactory(appComponent, authHolder, 23));
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            // The nested provider has id 23. If its get() runs, it takes case 23 and builds a
            // CallbackQueue from the MFA listener, a logger and two lazy MfaDependencyProvider
            // instances with ids 28 and 29.
            case 13:
                {
                    RealMfaManager verifier = (RealMfaManager) appComponent.singletons.resolve("io.privy.auth.mfa.RealMfaManager", new MfaComponentProvider(appComponent, authHolder, 23));
                    verifier.getClass();
                    return verifier;
                }
            // Builds a whole graph and returns a WalletApiClient. The order is: session inputs,
            // then two AuthApi, an AuthPlugin, two SignInMessageFactory, an OAuthFlow and a
            // PasskeyAuth, then the AuthSessionManager, then the AuthFacade, then the client.
            // Cases 15 to 20 repeat this graph with other factory ids and return different layers
            // of it.
            case 14:
                {
                    // Taken first but only consumed by the WalletApiClient constructor at the very
                    // end of this case.
                    AuthHeaderInjector authHeaderInjector = appComponent.getApiClient();
                    ModelMapper modelMapper = appComponent.singletons;
                    // This SignerKeyStore goes to the AuthFacade. A second getSignerKeyStore()
                    // call near the end feeds the AuthSessionManager. Both come from the same
                    // getter, but this code does not show whether they are the same instance.
                    SignerKeyStore facadeSignerKeyStore = appComponent.getSignerKeyStore();
                    StateUpdater stateUpdater = appComponent.getStateUpdater();
                    // internalAuthManager is a lateinit value that has to be set before it is read
                    Object sessionValue = authHolder.value;
                    // This null check is repeated before every use of the holder value in this
                    // case, eight reads in all. Any one of them throws if the value is null, and
                    // Kotlin's Intrinsics raises UninitializedPropertyAccessException naming
                    // internalAuthManager.
                    if (sessionValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        // If the uninitialized-property throw returns normally, `throw null` throws a
                        // NullPointerException. So this branch can never fall through to the cast
                        // with a null value.
                        throw null;
                    }
                    InternalAuthManager sessionAuthManager = (InternalAuthManager) sessionValue;
                    CaIdSource caIdSource = appComponent.getCaIdSource();
                    Logger sessionLogger = appComponent.getLogger();
                    // The key here is the MfaTokenRepository key, not the RealMfaTokenRepository
                    // key used by cases 0 to 13. Unlike the RealMfaManager look-up further down,
                    // this result is not passed through getClass() before use.
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 17));
                    AuthApiClient firstApiClient = appComponent.getAuthApiClient();
                    Object firstApiValue = authHolder.value;
                    if (firstApiValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager firstApiAuthManager = (InternalAuthManager) firstApiValue;
                    Logger firstApiLogger = appComponent.getLogger();
                    // The two AuthApi objects differ only in their final int argument: 1 for the
                    // first and 0 for the second. AuthSessionManager takes them in that order.
                    // Swapping the literals or the two locals changes which instance fills which
                    // slot.
                    AuthApi firstApi = new AuthApi(firstApiClient, firstApiAuthManager, firstApiLogger, 1);
                    AuthApiClient secondApiClient = appComponent.getAuthApiClient();
                    Object secondApiValue = authHolder.value;
                    if (secondApiValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager secondApiAuthManager = (InternalAuthManager) secondApiValue;
                    Logger secondApiLogger = appComponent.getLogger();
                    AuthApi secondApi = new AuthApi(secondApiClient, secondApiAuthManager, secondApiLogger, 0);
                    Object companion = AuthPlugin.Companion;
                    Object pluginValue = authHolder.value;
                    if (pluginValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager pluginAuthManager = (InternalAuthManager) pluginValue;
                    // This AuthPlugin is built here from the holder value and goes to
                    // AuthSessionManager. PasskeyAuth instead receives
                    // appComponent.authRepository, a separate AuthPlugin reference taken from the
                    // component.
                    AuthPlugin authPlugin = new AuthPlugin(pluginAuthManager);
                    AuthApiClient firstSignInClient = appComponent.getAuthApiClient();
                    Object firstSignInValue = authHolder.value;
                    if (firstSignInValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager firstSignInAuthManager = (InternalAuthManager) firstSignInValue;
                    Logger firstSignInLogger = appComponent.getLogger();
                    // The SignInMessageFactory flags run 0 then 1, the reverse of the AuthApi pair
                    // above (1 then 0). Each pair is passed to AuthSessionManager
                    // first-then-second.
                    SignInMessageFactory firstSignInFactory = new SignInMessageFactory(firstSignInClient, firstSignInAuthManager, firstSignInLogger, 0);
                    AuthApiClient secondSignInClient = appComponent.getAuthApiClient();
                    Object secondSignInValue = authHolder.value;
                    if (secondSignInValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager secondSignInAuthManager = (InternalAuthManager) secondSignInValue;
                    Logger secondSignInLogger = appComponent.getLogger();
                    SignInMessageFactory secondSignInFactory = new SignInMessageFactory(secondSignInClient, secondSignInAuthManager, secondSignInLogger, 1);
                    PluginHost pluginHost = appComponent.pluginHost;
                    ConstantProvider constantProvider = appComponent.constantProvider;
                    AuthApiClient oauthClient = appComponent.getAuthApiClient();
                    Object oauthValue = authHolder.value;
                    if (oauthValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager oauthAuthManager = (InternalAuthManager) oauthValue;
                    Logger oauthLogger = appComponent.getLogger();
                    // OAuthFlow is the only piece here that takes pluginHost and constantProvider.
                    // Both are read straight from component fields rather than through getters.
                    OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, oauthClient, oauthAuthManager, oauthLogger);
                    AuthApiClient passkeyClient = appComponent.getAuthApiClient();
                    Object passkeyValue = authHolder.value;
                    if (passkeyValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager passkeyAuthManager = (InternalAuthManager) passkeyValue;
                    // Taken from the component field, not the AuthPlugin built above. PasskeyAuth
                    // therefore gets a different AuthPlugin reference from the one
                    // AuthSessionManager receives.
                    AuthPlugin plugin = appComponent.authRepository;
                    Logger passkeyLogger = appComponent.getLogger();
                    // The passkey provider is only wrapped in a LazyProvider here and is not
                    // called. This get() does not run ServiceFactory3 id 18 itself; whatever uses
                    // the LazyProvider decides when, or if, it runs.
                    ServiceFactory3 passkeyProvider = new ServiceFactory3(appComponent, authHolder, 18);
                    LazyProvider passkeyLazy = new LazyProvider(passkeyProvider);
                    // A second look-up of the same MfaTokenRepository key, made with a different
                    // factory id (19 versus 17 above). Its result goes only to PasskeyAuth, while
                    // the earlier one goes to AuthSessionManager.
                    RealMfaTokenRepository passkeyTokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 19));
                    PasskeyAuth passkeyAuth = new PasskeyAuth(passkeyClient, passkeyAuthManager, plugin, passkeyLogger, passkeyLazy, passkeyTokenRepository);
                    SignerKeyStore sessionSignerKeyStore = appComponent.getSignerKeyStore();
                    // The thirteen arguments are positional, and several share a type: two
                    // AuthApi, two SignInMessageFactory, and two SignerKeyStore calls across the
                    // case. Reordering these locals would compile but wire the wrong instance into
                    // the wrong slot.
                    AuthSessionManager sessionManager = new AuthSessionManager(stateUpdater, sessionAuthManager, caIdSource, sessionLogger, tokenRepository, firstApi, secondApi, authPlugin, firstSignInFactory, secondSignInFactory, oauthFlow, passkeyAuth, sessionSignerKeyStore);
                    // The RealMfaManager key is resolved after the session manager is built, and
                    // getClass() rejects a null result before it reaches AuthFacade.
                    RealMfaManager mfaManager = (RealMfaManager) modelMapper.resolve("io.privy.auth.mfa.RealMfaManager", new ServiceFactory3(appComponent, authHolder, 20));
                    mfaManager.getClass();
                    Logger facadeLogger = appComponent.getLogger();
                    // AuthFacade joins the first SignerKeyStore, the session manager, the MFA
                    // manager and a logger. This is the layer the wallet client is built on.
                    AuthFacade facade = new AuthFacade(facadeSignerKeyStore, sessionManager, mfaManager, facadeLogger);
                    // appId and apiConfig are read from public component fields, not getters, and
                    // are passed as is to the wallet client.
                    String appId = appComponent.appId;
                    ApiConfig apiConfig = appComponent.apiConfig;
                    // Every WalletApiClient built by this class gets its own new CanonicalJsonEncoder;
                    // none is shared across get() calls.
                    CanonicalJsonEncoder jsonEncoder = new CanonicalJsonEncoder();
                    return new WalletApiClient(authHeaderInjector, facade, appId, apiConfig, jsonEncoder);
                }
            // Builds the same session graph as case 14 but returns the AuthSessionManager itself,
            // with no facade or wallet client. Its factories are RealFactory instances with ids 7,
            // 8 and 9.
            case 15:
                {
                    StateUpdater stateUpdater = appComponent.getStateUpdater();
                    ModelMapper modelMapper = appComponent.singletons;
                    Object sessionValue = authHolder.value;
                    if (sessionValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager sessionAuthManager = (InternalAuthManager) sessionValue;
                    CaIdSource caIdSource = appComponent.getCaIdSource();
                    Logger sessionLogger = appComponent.getLogger();
                    // As in case 14, this repository is resolved by the MfaTokenRepository key and
                    // used without a getClass() check. The factory is a RealFactory with id 7.
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new RealFactory(appComponent, authHolder, 7));
                    AuthApiClient firstApiClient = appComponent.getAuthApiClient();
                    Object firstApiValue = authHolder.value;
                    if (firstApiValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager firstApiAuthManager = (InternalAuthManager) firstApiValue;
                    Logger firstApiLogger = appComponent.getLogger();
                    AuthApi firstApi = new AuthApi(firstApiClient, firstApiAuthManager, firstApiLogger, 1);
                    AuthApiClient secondApiClient = appComponent.getAuthApiClient();
                    Object secondApiValue = authHolder.value;
                    if (secondApiValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager secondApiAuthManager = (InternalAuthManager) secondApiValue;
                    Logger secondApiLogger = appComponent.getLogger();
                    AuthApi secondApi = new AuthApi(secondApiClient, secondApiAuthManager, secondApiLogger, 0);
                    Object companion = AuthPlugin.Companion;
                    Object pluginValue = authHolder.value;
                    if (pluginValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager pluginAuthManager = (InternalAuthManager) pluginValue;
                    AuthPlugin authPlugin = new AuthPlugin(pluginAuthManager);
                    AuthApiClient firstSignInClient = appComponent.getAuthApiClient();
                    Object firstSignInValue = authHolder.value;
                    if (firstSignInValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager firstSignInAuthManager = (InternalAuthManager) firstSignInValue;
                    Logger firstSignInLogger = appComponent.getLogger();
                    SignInMessageFactory firstSignInFactory = new SignInMessageFactory(firstSignInClient, firstSignInAuthManager, firstSignInLogger, 0);
                    AuthApiClient secondSignInClient = appComponent.getAuthApiClient();
                    Object secondSignInValue = authHolder.value;
                    if (secondSignInValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager secondSignInAuthManager = (InternalAuthManager) secondSignInValue;
                    Logger secondSignInLogger = appComponent.getLogger();
                    SignInMessageFactory secondSignInFactory = new SignInMessageFactory(secondSignInClient, secondSignInAuthManager, secondSignInLogger, 1);
                    PluginHost pluginHost = appComponent.pluginHost;
                    ConstantProvider constantProvider = appComponent.constantProvider;
                    AuthApiClient oauthClient = appComponent.getAuthApiClient();
                    Object oauthValue = authHolder.value;
                    if (oauthValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager oauthAuthManager = (InternalAuthManager) oauthValue;
                    Logger oauthLogger = appComponent.getLogger();
                    OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, oauthClient, oauthAuthManager, oauthLogger);
                    AuthApiClient passkeyClient = appComponent.getAuthApiClient();
                    Object passkeyValue = authHolder.value;
                    if (passkeyValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager passkeyAuthManager = (InternalAuthManager) passkeyValue;
                    AuthPlugin plugin = appComponent.authRepository;
                    Logger passkeyLogger = appComponent.getLogger();
                    // The lazy passkey source here is a RealFactory with id 8. As elsewhere, it is
                    // only wrapped, not invoked, during this call.
                    RealFactory passkeyProvider = new RealFactory(appComponent, authHolder, 8);
                    LazyProvider passkeyLazy = new LazyProvider(passkeyProvider);
                    RealMfaTokenRepository passkeyTokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new RealFactory(appComponent, authHolder, 9));
                    PasskeyAuth passkeyAuth = new PasskeyAuth(passkeyClient, passkeyAuthManager, plugin, passkeyLogger, passkeyLazy, passkeyTokenRepository);
                    SignerKeyStore sessionSignerKeyStore = appComponent.getSignerKeyStore();
                    // Constructor arguments follow the same thirteen-slot order as case 14. Each
                    // AuthApi, SignInMessageFactory and SignerKeyStore pair must keep its
                    // first-then-second position.
                    return new AuthSessionManager(stateUpdater, sessionAuthManager, caIdSource, sessionLogger, tokenRepository, firstApi, secondApi, authPlugin, firstSignInFactory, secondSignInFactory, oauthFlow, passkeyAuth, sessionSignerKeyStore);
                }
            // Same output as case 14, a WalletApiClient over a newly built AuthFacade and session
            // graph. The only difference is the factories: RealFactory with ids 1, 2, 3 and 6
            // instead of ServiceFactory3 ids.
            case 16:
                {
                    AuthHeaderInjector authHeaderInjector = appComponent.getApiClient();
                    ModelMapper modelMapper = appComponent.singletons;
                    SignerKeyStore facadeSignerKeyStore = appComponent.getSignerKeyStore();
                    StateUpdater stateUpdater = appComponent.getStateUpdater();
                    Object sessionValue = authHolder.value;
                    if (sessionValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager sessionAuthManager = (InternalAuthManager) sessionValue;
                    CaIdSource caIdSource = appComponent.getCaIdSource();
                    Logger sessionLogger = appComponent.getLogger();
                    // Factory RealFactory id 1 for the session-side token repository. The
                    // passkey-side look-up below uses id 3 with the same key.
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new RealFactory(appComponent, authHolder, 1));
                    AuthApiClient firstApiClient = appComponent.getAuthApiClient();
                    Object firstApiValue = authHolder.value;
                    if (firstApiValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager firstApiAuthManager = (InternalAuthManager) firstApiValue;
                    Logger firstApiLogger = appComponent.getLogger();
                    AuthApi firstApi = new AuthApi(firstApiClient, firstApiAuthManager, firstApiLogger, 1);
                    AuthApiClient secondApiClient = appComponent.getAuthApiClient();
                    Object secondApiValue = authHolder.value;
                    if (secondApiValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager secondApiAuthManager = (InternalAuthManager) secondApiValue;
                    Logger secondApiLogger = appComponent.getLogger();
                    AuthApi secondApi = new AuthApi(secondApiClient, secondApiAuthManager, secondApiLogger, 0);
                    Object companion = AuthPlugin.Companion;
                    Object pluginValue = authHolder.value;
                    if (pluginValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager pluginAuthManager = (InternalAuthManager) pluginValue;
                    AuthPlugin authPlugin = new AuthPlugin(pluginAuthManager);
                    AuthApiClient firstSignInClient = appComponent.getAuthApiClient();
                    Object firstSignInValue = authHolder.value;
                    if (firstSignInValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager firstSignInAuthManager = (InternalAuthManager) firstSignInValue;
                    Logger firstSignInLogger = appComponent.getLogger();
                    SignInMessageFactory firstSignInFactory = new SignInMessageFactory(firstSignInClient, firstSignInAuthManager, firstSignInLogger, 0);
                    AuthApiClient secondSignInClient = appComponent.getAuthApiClient();
                    Object secondSignInValue = authHolder.value;
                    if (secondSignInValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager secondSignInAuthManager = (InternalAuthManager) secondSignInValue;
                    Logger secondSignInLogger = appComponent.getLogger();
                    SignInMessageFactory secondSignInFactory = new SignInMessageFactory(secondSignInClient, secondSignInAuthManager, secondSignInLogger, 1);
                    PluginHost pluginHost = appComponent.pluginHost;
                    ConstantProvider constantProvider = appComponent.constantProvider;
                    AuthApiClient oauthClient = appComponent.getAuthApiClient();
                    Object oauthValue = authHolder.value;
                    if (oauthValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager oauthAuthManager = (InternalAuthManager) oauthValue;
                    Logger oauthLogger = appComponent.getLogger();
                    OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, oauthClient, oauthAuthManager, oauthLogger);
                    AuthApiClient passkeyClient = appComponent.getAuthApiClient();
                    Object passkeyValue = authHolder.value;
                    if (passkeyValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager passkeyAuthManager = (InternalAuthManager) passkeyValue;
                    AuthPlugin plugin = appComponent.authRepository;
                    Logger passkeyLogger = appComponent.getLogger();
                    RealFactory passkeyProvider = new RealFactory(appComponent, authHolder, 2);
                    LazyProvider passkeyLazy = new LazyProvider(passkeyProvider);
                    RealMfaTokenRepository passkeyTokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new RealFactory(appComponent, authHolder, 3));
                    PasskeyAuth passkeyAuth = new PasskeyAuth(passkeyClient, passkeyAuthManager, plugin, passkeyLogger, passkeyLazy, passkeyTokenRepository);
                    SignerKeyStore sessionSignerKeyStore = appComponent.getSignerKeyStore();
                    AuthSessionManager sessionManager = new AuthSessionManager(stateUpdater, sessionAuthManager, caIdSource, sessionLogger, tokenRepository, firstApi, secondApi, authPlugin, firstSignInFactory, secondSignInFactory, oauthFlow, passkeyAuth, sessionSignerKeyStore);
                    // The MFA manager factory is RealFactory id 6. The getClass() call below
                    // throws NullPointerException if resolve returns null, so no null manager
                    // reaches AuthFacade.
                    RealMfaManager mfaManager = (RealMfaManager) modelMapper.resolve("io.privy.auth.mfa.RealMfaManager", new RealFactory(appComponent, authHolder, 6));
                    mfaManager.getClass();
                    Logger facadeLogger = appComponent.getLogger();
                    AuthFacade facade = new AuthFacade(facadeSignerKeyStore, sessionManager, mfaManager, facadeLogger);
                    String appId = appComponent.appId;
                    ApiConfig apiConfig = appComponent.apiConfig;
                    CanonicalJsonEncoder jsonEncoder = new CanonicalJsonEncoder();
                    return new WalletApiClient(authHeaderInjector, facade, appId, apiConfig, jsonEncoder);
                }
            // Returns an AuthSessionManager like case 15. All its factories are ServiceFactory3
            // instances, with ids 11 for the session token repository, 12 for the lazy passkey
            // source and 13 for the passkey token repository.
            case 17:
                {
                    StateUpdater stateUpdater = appComponent.getStateUpdater();
                    ModelMapper modelMapper = appComponent.singletons;
                    Object sessionValue = authHolder.value;
                    if (sessionValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager sessionAuthManager = (InternalAuthManager) sessionValue;
                    CaIdSource caIdSource = appComponent.getCaIdSource();
                    Logger sessionLogger = appComponent.getLogger();
                    // Token repository for the session manager, resolved with ServiceFactory3 id
                    // 11 and not null-checked before use.
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 11));
                    AuthApiClient firstApiClient = appComponent.getAuthApiClient();
                    Object firstApiValue = authHolder.value;
                    if (firstApiValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager firstApiAuthManager = (InternalAuthManager) firstApiValue;
                    Logger firstApiLogger = appComponent.getLogger();
                    AuthApi firstApi = new AuthApi(firstApiClient, firstApiAuthManager, firstApiLogger, 1);
                    AuthApiClient secondApiClient = appComponent.getAuthApiClient();
                    Object secondApiValue = authHolder.value;
                    if (secondApiValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager secondApiAuthManager = (InternalAuthManager) secondApiValue;
                    Logger secondApiLogger = appComponent.getLogger();
                    AuthApi secondApi = new AuthApi(secondApiClient, secondApiAuthManager, secondApiLogger, 0);
                    Object companion = AuthPlugin.Companion;
                    Object pluginValue = authHolder.value;
                    if (pluginValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager pluginAuthManager = (InternalAuthManager) pluginValue;
                    AuthPlugin authPlugin = new AuthPlugin(pluginAuthManager);
                    AuthApiClient firstSignInClient = appComponent.getAuthApiClient();
                    Object firstSignInValue = authHolder.value;
                    if (firstSignInValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager firstSignInAuthManager = (InternalAuthManager) firstSignInValue;
                    Logger firstSignInLogger = appComponent.getLogger();
                    SignInMessageFactory firstSignInFactory = new SignInMessageFactory(firstSignInClient, firstSignInAuthManager, firstSignInLogger, 0);
                    AuthApiClient secondSignInClient = appComponent.getAuthApiClient();
                    Object secondSignInValue = authHolder.value;
                    if (secondSignInValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager secondSignInAuthManager = (InternalAuthManager) secondSignInValue;
                    Logger secondSignInLogger = appComponent.getLogger();
                    SignInMessageFactory secondSignInFactory = new SignInMessageFactory(secondSignInClient, secondSignInAuthManager, secondSignInLogger, 1);
                    PluginHost pluginHost = appComponent.pluginHost;
                    ConstantProvider constantProvider = appComponent.constantProvider;
                    AuthApiClient oauthClient = appComponent.getAuthApiClient();
                    Object oauthValue = authHolder.value;
                    if (oauthValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager oauthAuthManager = (InternalAuthManager) oauthValue;
                    Logger oauthLogger = appComponent.getLogger();
                    OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, oauthClient, oauthAuthManager, oauthLogger);
                    AuthApiClient passkeyClient = appComponent.getAuthApiClient();
                    Object passkeyValue = authHolder.value;
                    if (passkeyValue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager");
                        throw null;
                    }
                    InternalAuthManager passkeyAuthManager = (InternalAuthManager) passkeyValue;
                    AuthPlugin plugin = appComponent.authRepository;
                    Logger passkeyLogger = appComponent.getLogger();
                    // Only wrapped in a LazyProvider; ServiceFactory3 id 12 is not called during
                    // this get().
                    ServiceFactory3 passkeyProvider = new ServiceFactory3(appComponent, authHolder, 12);
                    LazyProvider passkeyLazy = new LazyProvider(passkeyProvider);
                    RealMfaTokenRepository passkeyTokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 13));
                    PasskeyAuth passkeyAuth = new PasskeyAuth(passkeyClient, passkeyAuthManager, plugin, passkeyLogger, passkeyLazy, passkeyTokenRepository);
                    SignerKeyStore sessionSignerKeyStore = appComponent.getSignerKeyStore();
                    return new AuthSessionManager(stateUpdater, sessionAuthManager, caIdSource, sessionLogger, tokenRepository, firstApi, secondApi, authPlugin, firstSignInFactory, secondSignInFactory, oauthFlow, passkeyAuth, sessionSignerKeyStore);
                }
            // Builds the same graph as case 14 and wraps the WalletApiClient in a
            // WalletRpcHandler. Unlike cases 14 to 17, this case never reads authHolder.value
            // directly: every InternalAuthManager comes from singletons.resolve by key, so the
            // holder is only passed on to the suppliers.
            case 18:
                {
                    AuthHeaderInjector authHeaderInjector = appComponent.getApiClient();
                    SignerKeyStore facadeSignerKeyStore = appComponent.getSignerKeyStore();
                    StateUpdater stateUpdater = appComponent.getStateUpdater();
                    ModelMapper modelMapper = appComponent.singletons;
                    // Each InternalAuthManager slot uses the same key with a new ManagerSupplier
                    // carrying its own id, 17 through 24 in this case. Results are cast but not
                    // null-checked, so a null from resolve would reach the constructors unchanged.
                    InternalAuthManager sessionAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 17));
                    CaIdSource caIdSource = appComponent.getCaIdSource();
                    Logger sessionLogger = appComponent.getLogger();
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 7));
                    AuthApiClient firstApiClient = appComponent.getAuthApiClient();
                    // Second of eight InternalAuthManager look-ups in this case, using
                    // ManagerSupplier id 18 for the first AuthApi. Whether these eight look-ups
                    // return one shared instance depends on resolve, which this code does not
                    // decide.
                    InternalAuthManager firstApiAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 18));
                    Logger firstApiLogger = appComponent.getLogger();
                    AuthApi firstApi = new AuthApi(firstApiClient, firstApiAuthManager, firstApiLogger, 1);
                    AuthApiClient secondApiClient = appComponent.getAuthApiClient();
                    InternalAuthManager secondApiAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 19));
                    Logger secondApiLogger = appComponent.getLogger();
                    AuthApi secondApi = new AuthApi(secondApiClient, secondApiAuthManager, secondApiLogger, 0);
                    Object companion = AuthPlugin.Companion;
                    InternalAuthManager pluginAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 20));
                    AuthPlugin authPlugin = new AuthPlugin(pluginAuthManager);
                    AuthApiClient firstSignInClient = appComponent.getAuthApiClient();
                    InternalAuthManager firstSignInAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 21));
                    Logger firstSignInLogger = appComponent.getLogger();
                    SignInMessageFactory firstSignInFactory = new SignInMessageFactory(firstSignInClient, firstSignInAuthManager, firstSignInLogger, 0);
                    AuthApiClient secondSignInClient = appComponent.getAuthApiClient();
                    InternalAuthManager secondSignInAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 22));
                    Logger secondSignInLogger = appComponent.getLogger();
                    SignInMessageFactory secondSignInFactory = new SignInMessageFactory(secondSignInClient, secondSignInAuthManager, secondSignInLogger, 1);
                    PluginHost pluginHost = appComponent.pluginHost;
                    ConstantProvider constantProvider = appComponent.constantProvider;
                    AuthApiClient oauthClient = appComponent.getAuthApiClient();
                    InternalAuthManager oauthAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 23));
                    Logger oauthLogger = appComponent.getLogger();
                    OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, oauthClient, oauthAuthManager, oauthLogger);
                    AuthApiClient passkeyClient = appComponent.getAuthApiClient();
                    InternalAuthManager passkeyAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 24));
                    AuthPlugin plugin = appComponent.authRepository;
                    Logger passkeyLogger = appComponent.getLogger();
                    // The lazy passkey source is ServiceFactory3 id 9. The passkey token
                    // repository below uses id 5 and the session token repository above uses id 7.
                    ServiceFactory3 passkeyProvider = new ServiceFactory3(appComponent, authHolder, 9);
                    LazyProvider passkeyLazy = new LazyProvider(passkeyProvider);
                    RealMfaTokenRepository passkeyTokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 5));
                    PasskeyAuth passkeyAuth = new PasskeyAuth(passkeyClient, passkeyAuthManager, plugin, passkeyLogger, passkeyLazy, passkeyTokenRepository);
                    SignerKeyStore sessionSignerKeyStore = appComponent.getSignerKeyStore();
                    AuthSessionManager sessionManager = new AuthSessionManager(stateUpdater, sessionAuthManager, caIdSource, sessionLogger, tokenRepository, firstApi, secondApi, authPlugin, firstSignInFactory, secondSignInFactory, oauthFlow, passkeyAuth, sessionSignerKeyStore);
                    // getClass() on the MFA manager is the only null check on a resolved value in
                    // this case.
                    RealMfaManager mfaManager = (RealMfaManager) modelMapper.resolve("io.privy.auth.mfa.RealMfaManager", new ServiceFactory3(appComponent, authHolder, 6));
                    mfaManager.getClass();
                    Logger facadeLogger = appComponent.getLogger();
                    AuthFacade facade = new AuthFacade(facadeSignerKeyStore, sessionManager, mfaManager, facadeLogger);
                    String appId = appComponent.appId;
                    ApiConfig apiConfig = appComponent.apiConfig;
                    CanonicalJsonEncoder jsonEncoder = new CanonicalJsonEncoder();
                    WalletApiClient walletApiClient = new WalletApiClient(authHeaderInjector, facade, appId, apiConfig, jsonEncoder);
                    // WalletRpcHandler takes only the WalletApiClient, so nothing else from this
                    // graph is reachable from the returned object except through that client.
                    return new WalletRpcHandler(walletApiClient);
                }
            // Returns an AuthSessionManager like cases 15 and 17, but resolves every
            // InternalAuthManager by key. The first three look-ups use ManagerSupplier ids 27 to
            // 29, and the rest switch to ServiceFactory7 ids 0 to 4.
            case 19:
                {
                    StateUpdater stateUpdater = appComponent.getStateUpdater();
                    ModelMapper modelMapper = appComponent.singletons;
                    InternalAuthManager sessionAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 27));
                    CaIdSource caIdSource = appComponent.getCaIdSource();
                    Logger sessionLogger = appComponent.getLogger();
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 24));
                    AuthApiClient firstApiClient = appComponent.getAuthApiClient();
                    InternalAuthManager firstApiAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 28));
                    Logger firstApiLogger = appComponent.getLogger();
                    AuthApi firstApi = new AuthApi(firstApiClient, firstApiAuthManager, firstApiLogger, 1);
                    AuthApiClient secondApiClient = appComponent.getAuthApiClient();
                    InternalAuthManager secondApiAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 29));
                    Logger secondApiLogger = appComponent.getLogger();
                    AuthApi secondApi = new AuthApi(secondApiClient, secondApiAuthManager, secondApiLogger, 0);
                    Object companion = AuthPlugin.Companion;
                    // From here on the InternalAuthManager suppliers are ServiceFactory7
                    // instances, built from the holder alone without the component. The key stays
                    // the same as in the ManagerSupplier look-ups above.
                    InternalAuthManager pluginAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ServiceFactory7(authHolder, 0));
                    AuthPlugin authPlugin = new AuthPlugin(pluginAuthManager);
                    AuthApiClient firstSignInClient = appComponent.getAuthApiClient();
                    InternalAuthManager firstSignInAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ServiceFactory7(authHolder, 1));
                    Logger firstSignInLogger = appComponent.getLogger();
                    SignInMessageFactory firstSignInFactory = new SignInMessageFactory(firstSignInClient, firstSignInAuthManager, firstSignInLogger, 0);
                    AuthApiClient secondSignInClient = appComponent.getAuthApiClient();
                    InternalAuthManager secondSignInAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ServiceFactory7(authHolder, 2));
                    Logger secondSignInLogger = appComponent.getLogger();
                    SignInMessageFactory secondSignInFactory = new SignInMessageFactory(secondSignInClient, secondSignInAuthManager, secondSignInLogger, 1);
                    PluginHost pluginHost = appComponent.pluginHost;
                    ConstantProvider constantProvider = appComponent.constantProvider;
                    AuthApiClient oauthClient = appComponent.getAuthApiClient();
                    InternalAuthManager oauthAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ServiceFactory7(authHolder, 3));
                    Logger oauthLogger = appComponent.getLogger();
                    OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, oauthClient, oauthAuthManager, oauthLogger);
                    AuthApiClient passkeyClient = appComponent.getAuthApiClient();
                    InternalAuthManager passkeyAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ServiceFactory7(authHolder, 4));
                    AuthPlugin plugin = appComponent.authRepository;
                    Logger passkeyLogger = appComponent.getLogger();
                    // The lazy passkey source is ServiceFactory3 id 26. The passkey token
                    // repository uses id 23 and the session one uses id 24.
                    ServiceFactory3 passkeyProvider = new ServiceFactory3(appComponent, authHolder, 26);
                    LazyProvider passkeyLazy = new LazyProvider(passkeyProvider);
                    RealMfaTokenRepository passkeyTokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory3(appComponent, authHolder, 23));
                    PasskeyAuth passkeyAuth = new PasskeyAuth(passkeyClient, passkeyAuthManager, plugin, passkeyLogger, passkeyLazy, passkeyTokenRepository);
                    SignerKeyStore sessionSignerKeyStore = appComponent.getSignerKeyStore();
                    return new AuthSessionManager(stateUpdater, sessionAuthManager, caIdSource, sessionLogger, tokenRepository, firstApi, secondApi, authPlugin, firstSignInFactory, secondSignInFactory, oauthFlow, passkeyAuth, sessionSignerKeyStore);
                }
            // Same graph as case 18, with InternalAuthManager resolved by key through
            // ManagerSupplier ids 9 to 16 and repositories through RealFactory. The result is a
            // WalletRpcWrapper around the WalletApiClient.
            case 20:
                {
                    AuthHeaderInjector authHeaderInjector = appComponent.getApiClient();
                    SignerKeyStore facadeSignerKeyStore = appComponent.getSignerKeyStore();
                    StateUpdater stateUpdater = appComponent.getStateUpdater();
                    ModelMapper modelMapper = appComponent.singletons;
                    // ManagerSupplier id 9 supplies the session manager's InternalAuthManager. The
                    // following slots take ids 10 to 16 in the same order as case 18 takes 17 to
                    // 24.
                    InternalAuthManager sessionAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 9));
                    CaIdSource caIdSource = appComponent.getCaIdSource();
                    Logger sessionLogger = appComponent.getLogger();
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new RealFactory(appComponent, authHolder, 19));
                    AuthApiClient firstApiClient = appComponent.getAuthApiClient();
                    InternalAuthManager firstApiAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 10));
                    Logger firstApiLogger = appComponent.getLogger();
                    AuthApi firstApi = new AuthApi(firstApiClient, firstApiAuthManager, firstApiLogger, 1);
                    AuthApiClient secondApiClient = appComponent.getAuthApiClient();
                    InternalAuthManager secondApiAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 11));
                    Logger secondApiLogger = appComponent.getLogger();
                    AuthApi secondApi = new AuthApi(secondApiClient, secondApiAuthManager, secondApiLogger, 0);
                    Object companion = AuthPlugin.Companion;
                    InternalAuthManager pluginAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 12));
                    AuthPlugin authPlugin = new AuthPlugin(pluginAuthManager);
                    AuthApiClient firstSignInClient = appComponent.getAuthApiClient();
                    InternalAuthManager firstSignInAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 13));
                    Logger firstSignInLogger = appComponent.getLogger();
                    SignInMessageFactory firstSignInFactory = new SignInMessageFactory(firstSignInClient, firstSignInAuthManager, firstSignInLogger, 0);
                    AuthApiClient secondSignInClient = appComponent.getAuthApiClient();
                    InternalAuthManager secondSignInAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 14));
                    Logger secondSignInLogger = appComponent.getLogger();
                    SignInMessageFactory secondSignInFactory = new SignInMessageFactory(secondSignInClient, secondSignInAuthManager, secondSignInLogger, 1);
                    PluginHost pluginHost = appComponent.pluginHost;
                    ConstantProvider constantProvider = appComponent.constantProvider;
                    AuthApiClient oauthClient = appComponent.getAuthApiClient();
                    InternalAuthManager oauthAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 15));
                    Logger oauthLogger = appComponent.getLogger();
                    OAuthFlow oauthFlow = new OAuthFlow(pluginHost, constantProvider, oauthClient, oauthAuthManager, oauthLogger);
                    AuthApiClient passkeyClient = appComponent.getAuthApiClient();
                    InternalAuthManager passkeyAuthManager = (InternalAuthManager) modelMapper.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerSupplier(authHolder, 16));
                    AuthPlugin plugin = appComponent.authRepository;
                    Logger passkeyLogger = appComponent.getLogger();
                    // RealFactory id 21 is only wrapped here. The passkey token repository uses
                    // RealFactory id 17, the session one id 19, and the MFA manager below id 18.
                    RealFactory passkeyProvider = new RealFactory(appComponent, authHolder, 21);
                    LazyProvider passkeyLazy = new LazyProvider(passkeyProvider);
                    RealMfaTokenRepository passkeyTokenRepository = (RealMfaTokenRepository) modelMapper.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new RealFactory(appComponent, authHolder, 17));
                    PasskeyAuth passkeyAuth = new PasskeyAuth(passkeyClient, passkeyAuthManager, plugin, passkeyLogger, passkeyLazy, passkeyTokenRepository);
                    SignerKeyStore sessionSignerKeyStore = appComponent.getSignerKeyStore();
                    AuthSessionManager sessionManager = new AuthSessionManager(stateUpdater, sessionAuthManager, caIdSource, sessionLogger, tokenRepository, firstApi, secondApi, authPlugin, firstSignInFactory, secondSignInFactory, oauthFlow, passkeyAuth, sessionSignerKeyStore);
                    RealMfaManager mfaManager = (RealMfaManager) modelMapper.resolve("io.privy.auth.mfa.RealMfaManager", new RealFactory(appComponent, authHolder, 18));
                    mfaManager.getClass();
                    Logger facadeLogger = appComponent.getLogger();
                    AuthFacade facade = new AuthFacade(facadeSignerKeyStore, sessionManager, mfaManager, facadeLogger);
                    String appId = appComponent.appId;
                    ApiConfig apiConfig = appComponent.apiConfig;
                    CanonicalJsonEncoder jsonEncoder = new CanonicalJsonEncoder();
                    WalletApiClient walletApiClient = new WalletApiClient(authHeaderInjector, facade, appId, apiConfig, jsonEncoder);
                    Logger wrapperLogger = appComponent.getLogger();
                    // Unlike WalletRpcHandler in case 18, the wrapper also receives a logger,
                    // taken from a separate getLogger() call.
                    return new WalletRpcWrapper(walletApiClient, wrapperLogger);
                }
            // Builds a repository directly, with no registry look-up. It takes the SDK
            // preferences, the component's lazy dependency, and a lazy token source wrapping
            // TokenDependencyProvider id 0. Cases 22, 24 and the default branch differ only in
            // that token source.
            case 21:
                {
                    SdkPreferences repositoryConfig = appComponent.getSdkPreferences();
                    LazyProvider lazyDependency = appComponent.getLazyDependency();
                    // The token provider is created but not called here. Wrapping it in a
                    // LazyProvider leaves the timing of its get() to whoever uses the repository's
                    // lazy token.
                    TokenDependencyProvider tokenProvider = new TokenDependencyProvider(appComponent, authHolder, 0);
                    LazyProvider lazyToken = new LazyProvider(tokenProvider);
                    return new MfaTokenRepository(repositoryConfig, lazyDependency, lazyToken);
                }
            // Same repository shape as case 21, but the lazy token source is MfaDependencyProvider
            // id 24.
            case 22:
                {
                    SdkPreferences repositoryConfig = appComponent.getSdkPreferences();
                    LazyProvider lazyDependency = appComponent.getLazyDependency();
                    MfaDependencyProvider tokenProvider = new MfaDependencyProvider(appComponent, authHolder, 24);
                    LazyProvider lazyToken = new LazyProvider(tokenProvider);
                    return new MfaTokenRepository(repositoryConfig, lazyDependency, lazyToken);
                }
            // Builds a CallbackQueue from the component's MFA listener field, a logger and two
            // lazy sources. The two MfaDependencyProvider ids, 28 then 29, fill the third and
            // fourth constructor slots in that order.
            case 23:
                {
                    MfaRequiredListener mfaListener = appComponent.mfaListener;
                    Logger logger = appComponent.getLogger();
                    // Neither provider is invoked during this call; each is only wrapped in its
                    // own LazyProvider.
                    MfaDependencyProvider firstProvider = new MfaDependencyProvider(appComponent, authHolder, 28);
                    LazyProvider firstLazy = new LazyProvider(firstProvider);
                    MfaDependencyProvider secondProvider = new MfaDependencyProvider(appComponent, authHolder, 29);
                    LazyProvider secondLazy = new LazyProvider(secondProvider);
                    return new CallbackQueue(mfaListener, logger, firstLazy, secondLazy);
                }
            // Same repository shape as case 21, with an AuthDependencyProvider id 16 as the lazy
            // token source.
            case 24:
                {
                    SdkPreferences repositoryConfig = appComponent.getSdkPreferences();
                    LazyProvider lazyDependency = appComponent.getLazyDependency();
                    AuthDependencyProvider tokenProvider = new AuthDependencyProvider(appComponent, authHolder, 16);
                    LazyProvider lazyToken = new LazyProvider(tokenProvider);
                    return new MfaTokenRepository(repositoryConfig, lazyDependency, lazyToken);
                }
            // Same CallbackQueue shape as case 23, but the two lazy sources are
            // AuthDependencyProvider ids 0 and 1 instead of MfaDependencyProvider ids.
            case 25:
                {
                    MfaRequiredListener mfaListener = appComponent.mfaListener;
                    Logger logger = appComponent.getLogger();
                    AuthDependencyProvider firstProvider = new AuthDependencyProvider(appComponent, authHolder, 0);
                    LazyProvider firstLazy = new LazyProvider(firstProvider);
                    AuthDependencyProvider secondProvider = new AuthDependencyProvider(appComponent, authHolder, 1);
                    LazyProvider secondLazy = new LazyProvider(secondProvider);
                    return new CallbackQueue(mfaListener, logger, firstLazy, secondLazy);
                }
            // Look-up of the RealMfaTokenRepository key with an MfaDependencyProvider id 27 as
            // factory. getClass() below rejects a null result.
            case 26:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaDependencyProvider(appComponent, authHolder, 27));
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            case 27:
                {
                    // Look-up of the RealMfaManager key with MfaDependencyProvider id 0 as
                    // factory, null-checked by getClass() like the other look-up branches.
                    RealMfaManager verifier = (RealMfaManager) appComponent.singletons.resolve("io.privy.auth.mfa.RealMfaManager", new MfaDependencyProvider(appComponent, authHolder, 0));
                    verifier.getClass();
                    return verifier;
                }
            case 28:
                {
                    RealMfaTokenRepository tokenRepository = (RealMfaTokenRepository) appComponent.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaDependencyProvider(appComponent, authHolder, 14));
                    tokenRepository.getClass();
                    return tokenRepository;
                }
            // Reached for every id not matched above, so 29, any larger value and any negative id
            // all build this repository, with AuthDependencyProvider id 14 as its lazy token
            // source. Case 9 depends on this by nesting a provider with id 29.
            default:
                {
                    SdkPreferences repositoryConfig = appComponent.getSdkPreferences();
                    LazyProvider lazyDependency = appComponent.getLazyDependency();
                    AuthDependencyProvider tokenProvider = new AuthDependencyProvider(appComponent, authHolder, 14);
                    LazyProvider lazyToken = new LazyProvider(tokenProvider);
                    return new MfaTokenRepository(repositoryConfig, lazyDependency, lazyToken);
                }
        }
    }
}
