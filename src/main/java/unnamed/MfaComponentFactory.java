package unnamed;

/** Builds one of the MFA-related dependencies, chosen by {@link #index}. */
public final class MfaComponentFactory implements Provider2 {
    /**
     * Selects the branch create() runs. Values 0 to 28 have their own cases; any other value,
     * including 29 and negatives, takes the default branch.
     */
    public final int index;
    public final AppComponent container;
    public final AuthHolder scope;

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
        switch (index) {
            case 0: {
                // The registry is keyed by a class-name string, and the factory is handed along
                // for that key. The cast throws ClassCastException if the registry returns a
                // different type.
                MfaVerifier v = (MfaVerifier) container.registry.resolve("io.privy.auth.mfa.RealMfaManager", new RealFactory(container, scope, 14));
                // getClass() throws NullPointerException when resolve returned null, so this
                // branch never returns null. Cases 4, 12, 14 and 25 do the same.
                v.getClass();
                return v;
            }
            case 1:
                // Cases 1, 3, 8, 11 and 19 share this key but pass different factories. Like the
                // InternalAuthManager cases, they have no null check.
                return (MfaTokenRepository) container.registry.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new AuthServiceProvider(container, scope, 5));
            case 2:
                // Cases 6, 7, 10, 13, 15, 16 and 17 resolve the same key, each with its own
                // factory and index.
                return (InternalAuthManager) container.registry.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory(scope, 26));
            case 3:
                return (MfaTokenRepository) container.registry.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new AuthServiceProvider(container, scope, 4));
            case 4: {
                MfaTokenRepository r = (MfaTokenRepository) container.registry.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new RepositoryFactory(container, scope, 23));
                r.getClass();
                return r;
            }
            case 5: {
                // Builds the MfaTokenRepository directly instead of through the registry. Cases 9,
                // 20 to 23, 26, 27 and the default have the same shape and differ only in the
                // factory wrapped for the third argument.
                SdkPreferences api = container.apiConfig();
                LazyProvider http = container.lazyProvider();
                RepositoryFactory3 f = new RepositoryFactory3(container, scope, 6);
                LazyProvider logger = new LazyProvider(f);
                return new MfaTokenRepository(api, http, logger);
            }
            case 6:
                return (InternalAuthManager) container.registry.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory2(scope, 1));
            case 7:
                return (InternalAuthManager) container.registry.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory3(scope, 6));
            case 8:
                return (MfaTokenRepository) container.registry.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory4(container, scope, 5));
            case 9: {
                SdkPreferences api = container.apiConfig();
                LazyProvider http = container.lazyProvider();
                RepositoryFactory f = new RepositoryFactory(container, scope, 2);
                LazyProvider logger = new LazyProvider(f);
                return new MfaTokenRepository(api, http, logger);
            }
            case 10:
                return (InternalAuthManager) container.registry.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerFactory(scope, 10));
            case 11:
                return (MfaTokenRepository) container.registry.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new RepositoryFactory2(container, scope, 23));
            case 12: {
                // Cases 12 and 14 hand the registry this same class with index 26 or 22. Those
                // indices build an MfaTokenRepository directly, so the nesting stops one level
                // down. For example, 26 wraps TokenFactory index 7.
                MfaTokenRepository r = (MfaTokenRepository) container.registry.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaComponentFactory(container, scope, 26));
                r.getClass();
                return r;
            }
            case 13:
                return (InternalAuthManager) container.registry.resolve("io.privy.auth.`internal`.InternalAuthManager", new ManagerFactory(scope, 23));
            case 14: {
                MfaTokenRepository r = (MfaTokenRepository) container.registry.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaComponentFactory(container, scope, 22));
                r.getClass();
                return r;
            }
            case 15:
                return (InternalAuthManager) container.registry.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory4(scope, 8));
            case 16:
                return (InternalAuthManager) container.registry.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory4(scope, 9));
            case 17:
                return (InternalAuthManager) container.registry.resolve("io.privy.auth.`internal`.InternalAuthManager", new SessionManagerFactory4(scope, 29));
            case 18: {
                // Cases 24 and 28 use the same construction, each with its own pair of wrapped
                // factories.
                MfaRequiredListener env = container.environment;
                Logger logger = container.logger();
                TokenFactory f = new TokenFactory(container, scope, 4);
                LazyProvider http = new LazyProvider(f);
                TokenFactory f2 = new TokenFactory(container, scope, 5);
                LazyProvider logger2 = new LazyProvider(f2);
                return new CallbackQueue(env, logger, http, logger2);
            }
            case 19:
                return (MfaTokenRepository) container.registry.resolve("io.privy.auth.mfa.storage.MfaTokenRepository", new TokenFactory(container, scope, 15));
            case 20: {
                SdkPreferences api = container.apiConfig();
                LazyProvider http = container.lazyProvider();
                AuthServiceProvider f = new AuthServiceProvider(container, scope, 6);
                LazyProvider logger = new LazyProvider(f);
                return new MfaTokenRepository(api, http, logger);
            }
            case 21: {
                SdkPreferences api = container.apiConfig();
                LazyProvider http = container.lazyProvider();
                TokenFactory f = new TokenFactory(container, scope, 6);
                LazyProvider logger = new LazyProvider(f);
                return new MfaTokenRepository(api, http, logger);
            }
            case 22: {
                SdkPreferences api = container.apiConfig();
                LazyProvider http = container.lazyProvider();
                AuthServiceProvider f = new AuthServiceProvider(container, scope, 7);
                LazyProvider logger = new LazyProvider(f);
                return new MfaTokenRepository(api, http, logger);
            }
            case 23: {
                SdkPreferences api = container.apiConfig();
                LazyProvider http = container.lazyProvider();
                TokenFactory f = new TokenFactory(container, scope, 29);
                LazyProvider logger = new LazyProvider(f);
                return new MfaTokenRepository(api, http, logger);
            }
            case 24: {
                MfaRequiredListener env = container.environment;
                Logger logger = container.logger();
                AuthServiceProvider f = new AuthServiceProvider(container, scope, 22);
                LazyProvider http = new LazyProvider(f);
                TokenFactory f2 = new TokenFactory(container, scope, 1);
                LazyProvider logger2 = new LazyProvider(f2);
                return new CallbackQueue(env, logger, http, logger2);
            }
            case 25: {
                MfaTokenRepository r = (MfaTokenRepository) container.registry.resolve("io.privy.auth.mfa.storage.RealMfaTokenRepository", new RepositoryFactory(container, scope, 3));
                r.getClass();
                return r;
            }
            case 26: {
                SdkPreferences api = container.apiConfig();
                LazyProvider http = container.lazyProvider();
                TokenFactory f = new TokenFactory(container, scope, 7);
                LazyProvider logger = new LazyProvider(f);
                return new MfaTokenRepository(api, http, logger);
            }
            case 27: {
                SdkPreferences api = container.apiConfig();
                LazyProvider http = container.lazyProvider();
                TokenFactory f = new TokenFactory(container, scope, 2);
                LazyProvider logger = new LazyProvider(f);
                return new MfaTokenRepository(api, http, logger);
            }
            case 28: {
                MfaRequiredListener env = container.environment;
                Logger logger = container.logger();
                TokenFactory f = new TokenFactory(container, scope, 21);
                LazyProvider http = new LazyProvider(f);
                TokenFactory f2 = new TokenFactory(container, scope, 22);
                LazyProvider logger2 = new LazyProvider(f2);
                return new CallbackQueue(env, logger, http, logger2);
            }
            default: {
                SdkPreferences api = container.apiConfig();
                LazyProvider http = container.lazyProvider();
                RepositoryFactory f = new RepositoryFactory(container, scope, 4);
                LazyProvider logger = new LazyProvider(f);
                return new MfaTokenRepository(api, http, logger);
            }
        }
    }
}
