/*
 * Provider whose create picks one dependency by the index given at construction, using the shared
 * container and auth scope. Some indices look up the container's singleton registry by a key
 * string and hand it a factory, sometimes this class with another index. Others call a constructor
 * directly with container preferences, a container-supplied LazyProvider and a LazyProvider around
 * a factory of another class. Results are MfaVerifier, MfaTokenRepository, InternalAuthManager or
 * CallbackQueue objects, typed as Object, so the caller casts. The fields never change, so
 * repeated create calls repeat the same choice.
 */
package unnamed;

/** Builds one of the MFA-related dependencies, chosen by {@link #index}. */
public final class MfaComponentFactory implements Provider {
    /**
     * Selects the branch in create: 0 to 28 each have their own case, and every other value,
     * negatives included, falls to the default.
     */
    public final int index;
    /**
     * Source of the singleton registry, preferences, logger, listener and lazy dependency that
     * create reads.
     */
    public final AppComponent container;
    /**
     * Passed unchanged to every nested factory that create builds; create does not read it
     * otherwise.
     */
    public final AuthHolder scope;

    /**
     * Stores the arguments without checks; a null container fails only when create first reads the
     * registry or preferences from it, which every branch does.
     */
    public MfaComponentFactory(AppComponent container, AuthHolder scope, int index) {
        this.index = index;
        this.container = container;
        this.scope = scope;
    }

    /**
     * Returns an MfaVerifier, an MfaTokenRepository or an InternalAuthManager, depending on index.
     * The caller must know which type its index yields.
     */
    @Override
    public final Object create() {
        int index = this.index;
        AuthHolder scope = this.scope;
        AppComponent container = this.container;
        // Nothing here matches the index against the type the caller expects, so a mismatch shows
        // up only when the caller casts the returned Object.
        switch (index) {
            case 0: {
                // Hands the registry the manager key together with a RealFactory built with index
                // 14; the cast means a registry value of another type throws ClassCastException
                // here.
                MfaVerifier verifier = (MfaVerifier) container.singletons.resolve("io.privy.auth.mfa.RealMfaManager", new RealFactory(container, scope, 14));
                // getClass dereferences the result, so a null from the registry fails here with
                // NullPointerException instead of reaching the caller; cases 4, 12, 14 and 25 do
                // the same.
                verifier.getClass();
                return verifier;
            }
            case 1:
                // Cases 1, 3, 8, 11 and 19 pass this same key but different factories:
                // AuthServiceProvider 5 or 4, ServiceFactory4 5, RepositoryFactory2 23 and
                // TokenFactory 15. Which object comes back for the key is up to the registry.
                return (MfaTokenRepository) container.singletons.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new AuthServiceProvider(container, scope, 5));
            case 2:
                // Cases 2, 6, 7, 10, 13, 15, 16 and 17 share this auth manager key, and their
                // factories take only the scope, not the container.
                return (InternalAuthManager) container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory(scope, 26));
            case 3:
                return (MfaTokenRepository) container.singletons.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new AuthServiceProvider(container, scope, 4));
            case 4: {
                // Cases 4, 12, 14 and 25 use this RealMfaTokenRepository key, which is distinct
                // from the key used by cases 1, 3, 8, 11 and 19.
                MfaTokenRepository repository = (MfaTokenRepository) container.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new RepositoryFactory(container, scope, 23));
                repository.getClass();
                return repository;
            }
            case 5: {
                // Builds the MfaTokenRepository directly instead of through the registry. Cases 9,
                // 20 to 23, 26, 27 and the default have the same shape and differ only in the
                // factory wrapped for the third argument.
                SdkPreferences preferences = container.getSdkPreferences();
                LazyProvider webViewProvider = container.getLazyDependency();
                RepositoryFactory3 authManagerProvider = new RepositoryFactory3(container, scope, 6);
                // The constructor receives a LazyProvider object wrapping the factory, not a built
                // auth manager.
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                return new MfaTokenRepository(preferences, webViewProvider, authManager);
            }
            case 6:
                return (InternalAuthManager) container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory2(scope, 1));
            case 7:
                return (InternalAuthManager) container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory3(scope, 6));
            case 8:
                return (MfaTokenRepository) container.singletons.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory4(container, scope, 5));
            case 9: {
                // Same as case 5 except that the auth manager factory is RepositoryFactory index 2
                // rather than RepositoryFactory3 index 6.
                SdkPreferences preferences = container.getSdkPreferences();
                LazyProvider webViewProvider = container.getLazyDependency();
                RepositoryFactory authManagerProvider = new RepositoryFactory(container, scope, 2);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                return new MfaTokenRepository(preferences, webViewProvider, authManager);
            }
            case 10:
                return (InternalAuthManager) container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerFactory(scope, 10));
            case 11:
                return (MfaTokenRepository) container.singletons.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new RepositoryFactory2(container, scope, 23));
            case 12: {
                // Cases 12 and 14 hand the registry this same class with index 26 or 22. Those
                // indices build an MfaTokenRepository directly, so the nesting stops one level
                // down. For example, 26 wraps TokenFactory index 7.
                MfaTokenRepository repository = (MfaTokenRepository) container.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaComponentFactory(container, scope, 26));
                repository.getClass();
                return repository;
            }
            case 13:
                return (InternalAuthManager) container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerFactory(scope, 23));
            case 14: {
                MfaTokenRepository repository = (MfaTokenRepository) container.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaComponentFactory(container, scope, 22));
                repository.getClass();
                return repository;
            }
            case 15:
                return (InternalAuthManager) container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory4(scope, 8));
            case 16:
                return (InternalAuthManager) container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory4(scope, 9));
            case 17:
                return (InternalAuthManager) container.singletons.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory4(scope, 29));
            case 18: {
                // Cases 18, 24 and 28 build a CallbackQueue from the container's listener and
                // logger plus two LazyProvider wrappers. Case 18 uses TokenFactory 4 and 5, case
                // 24 uses AuthServiceProvider 22 and TokenFactory 1, and case 28 uses TokenFactory
                // 21 and 22.
                MfaRequiredListener mfaListener = container.mfaListener;
                Logger logger = container.getLogger();
                TokenFactory authManagerProvider = new TokenFactory(container, scope, 4);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                TokenFactory tokenRepositoryProvider = new TokenFactory(container, scope, 5);
                LazyProvider tokenRepository = new LazyProvider(tokenRepositoryProvider);
                return new CallbackQueue(mfaListener, logger, authManager, tokenRepository);
            }
            case 19:
                return (MfaTokenRepository) container.singletons.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new TokenFactory(container, scope, 15));
            case 20: {
                SdkPreferences preferences = container.getSdkPreferences();
                LazyProvider webViewProvider = container.getLazyDependency();
                AuthServiceProvider authManagerProvider = new AuthServiceProvider(container, scope, 6);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                return new MfaTokenRepository(preferences, webViewProvider, authManager);
            }
            case 21: {
                SdkPreferences preferences = container.getSdkPreferences();
                LazyProvider webViewProvider = container.getLazyDependency();
                TokenFactory authManagerProvider = new TokenFactory(container, scope, 6);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                return new MfaTokenRepository(preferences, webViewProvider, authManager);
            }
            case 22: {
                SdkPreferences preferences = container.getSdkPreferences();
                LazyProvider webViewProvider = container.getLazyDependency();
                AuthServiceProvider authManagerProvider = new AuthServiceProvider(container, scope, 7);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                return new MfaTokenRepository(preferences, webViewProvider, authManager);
            }
            case 23: {
                SdkPreferences preferences = container.getSdkPreferences();
                LazyProvider webViewProvider = container.getLazyDependency();
                TokenFactory authManagerProvider = new TokenFactory(container, scope, 29);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                return new MfaTokenRepository(preferences, webViewProvider, authManager);
            }
            case 24: {
                MfaRequiredListener mfaListener = container.mfaListener;
                Logger logger = container.getLogger();
                AuthServiceProvider authManagerProvider = new AuthServiceProvider(container, scope, 22);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                TokenFactory tokenRepositoryProvider = new TokenFactory(container, scope, 1);
                LazyProvider tokenRepository = new LazyProvider(tokenRepositoryProvider);
                return new CallbackQueue(mfaListener, logger, authManager, tokenRepository);
            }
            case 25: {
                // Like case 4, but with RepositoryFactory index 3 instead of 23 under the same
                // key.
                MfaTokenRepository repository = (MfaTokenRepository) container.singletons.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new RepositoryFactory(container, scope, 3));
                repository.getClass();
                return repository;
            }
            case 26: {
                SdkPreferences preferences = container.getSdkPreferences();
                LazyProvider webViewProvider = container.getLazyDependency();
                TokenFactory authManagerProvider = new TokenFactory(container, scope, 7);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                return new MfaTokenRepository(preferences, webViewProvider, authManager);
            }
            case 27: {
                SdkPreferences preferences = container.getSdkPreferences();
                LazyProvider webViewProvider = container.getLazyDependency();
                TokenFactory authManagerProvider = new TokenFactory(container, scope, 2);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                return new MfaTokenRepository(preferences, webViewProvider, authManager);
            }
            case 28: {
                MfaRequiredListener mfaListener = container.mfaListener;
                Logger logger = container.getLogger();
                TokenFactory authManagerProvider = new TokenFactory(container, scope, 21);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                TokenFactory tokenRepositoryProvider = new TokenFactory(container, scope, 22);
                LazyProvider tokenRepository = new LazyProvider(tokenRepositoryProvider);
                return new CallbackQueue(mfaListener, logger, authManager, tokenRepository);
            }
            // Any index outside 0 to 28 lands here; for example, 29 or -1 builds an
            // MfaTokenRepository whose auth manager provider wraps RepositoryFactory index 4.
            default: {
                SdkPreferences preferences = container.getSdkPreferences();
                LazyProvider webViewProvider = container.getLazyDependency();
                RepositoryFactory authManagerProvider = new RepositoryFactory(container, scope, 4);
                LazyProvider authManager = new LazyProvider(authManagerProvider);
                return new MfaTokenRepository(preferences, webViewProvider, authManager);
            }
        }
    }
}
