/*
 * Provider whose create() returns one object chosen by the id given at construction. Many ids
 * fetch a value from component.singletons by a string key and supply a nested provider for that
 * value. Other ids construct an MfaTokenRepository, a CallbackQueue or an EmbeddedWalletService
 * directly, wrapping nested providers in LazyProvider before passing them on. Every nested
 * provider receives the same component and holder, so the objects they build draw on one shared
 * graph.
 */
package unnamed;

/**
 * Graph factory that holds dependencies for creating service objects.
 */
public final class ServiceFactory3 implements Provider {
    /**
     * Selects the branch in create(); ids 0 to 28 have their own cases, and any other value falls
     * to default.
     */
    public final int id;
    /**
     * Graph that owns the singleton store and the shared services that every branch reads.
     */
    public final AppComponent component;
    /**
     * Handed to every nested provider so they all build against this same holder.
     */
    public final AuthHolder holder;

    /**
     * Parameters come in the order component, holder, id, while the fields are declared id first.
     */
    public ServiceFactory3(AppComponent component, AuthHolder holder, int id) {
        this.id = id;
        this.component = component;
        this.holder = holder;
    }

    /**
     * Each call runs the branch again. Branches that construct objects directly build them on this
     * call, while branches that use singletons.getOrCreate pass a key and a provider and return
     * whatever the store yields for that key.
     */
    @Override
    public final Object create() {
        AppComponent component = this.component;
        AuthHolder holder = this.holder;
        switch (this.id) {
            case 0: {
                // getClass() throws NullPointerException if the store returns null, so this branch
                // never returns null. Cases 2, 5, 7, 11, 13, 14, 16, 17, 19, 23 and 24 repeat this
                // lookup with the same key and differ only in the nested provider.
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new ModuleProvider(component, holder, 10));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 1: {
                // Same lookup and null check under the verifier key; cases 9, 12, 15, 18 and 26
                // use this key too, each with a different nested provider.
                MfaVerifier verifier = (MfaVerifier) component.singletons.getOrCreate("io.privy.auth.mfa.RealMfaManager", new BindingProvider(component, holder, 6));
                verifier.getClass();
                return verifier;
            }

            case 2: {
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new GraphProvider(component, holder, 7));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 3:
                // CallbackQueue receives the component's listener and logger plus two providers
                // wrapped in LazyProvider; cases 6, 20 and 22 build the same type and change only
                // which nested providers and ids are wrapped.
                MfaRequiredListener mfaListener = component.mfaListener;
                Logger logger = component.getLogger();
                BindingProvider provider1 = new BindingProvider(component, holder, 21);
                LazyProvider lazy1 = new LazyProvider(provider1);
                BindingProvider provider2 = new BindingProvider(component, holder, 22);
                LazyProvider lazy2 = new LazyProvider(provider2);
                return new CallbackQueue(mfaListener, logger, lazy1, lazy2);

            case 4:
                // Builds an MfaTokenRepository directly from the preferences, the component's lazy
                // dependency and a LazyProvider around ModuleProvider 16; cases 21, 25, 27 and 28
                // differ only in that last provider.
                SdkPreferences preferences = component.getSdkPreferences();
                LazyProvider webViewProvider = component.getLazyDependency();
                ModuleProvider authManagerProvider1 = new ModuleProvider(component, holder, 16);
                LazyProvider lazyResolver = new LazyProvider(authManagerProvider1);
                return new MfaTokenRepository(preferences, webViewProvider, lazyResolver);

            case 5: {
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new GraphProvider(component, holder, 13));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            // Same shape as case 3, but the two lazy dependencies come from GraphProvider ids 10
            // and 11 rather than BindingProvider ids.
            case 6:
                MfaRequiredListener mfaListener2 = component.mfaListener;
                Logger logger2 = component.getLogger();
                GraphProvider mfaProvider = new GraphProvider(component, holder, 10);
                LazyProvider mfaLazy = new LazyProvider(mfaProvider);
                GraphProvider wcProvider = new GraphProvider(component, holder, 11);
                LazyProvider wcLazy = new LazyProvider(wcProvider);
                return new CallbackQueue(mfaListener2, logger2, mfaLazy, wcLazy);

            case 7: {
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new GraphProvider(component, holder, 9));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 8:
                // Unlike the other repository branches, this one uses its own key, has no
                // getClass() check and returns the store's result after the cast.
                return (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new ScopeProvider(component, holder, 13));

            case 9: {
                MfaVerifier verifier = (MfaVerifier) component.singletons.getOrCreate("io.privy.auth.mfa.RealMfaManager", new ModuleProvider(component, holder, 3));
                verifier.getClass();
                return verifier;
            }

            case 10:
                // Builds EmbeddedWalletService from services read off the component, two
                // ProviderPair values that each join two LazyProvider-wrapped providers, a lazy
                // encoder provider, the store-held RPC handler and a ConstantProvider.
                Logger logger3 = component.getLogger();
                StateUpdater stateUpdater = component.getStateUpdater();
                WalletConnectionManager connectionManager = component.getWalletConnectionManager();
                ComponentProvider endpointProvider = new ComponentProvider(component, 24);
                LazyProvider endpointLazy = new LazyProvider(endpointProvider);
                BindingProvider solanaProvider = new BindingProvider(component, holder, 18);
                LazyProvider solanaLazy = new LazyProvider(solanaProvider);
                // First pair: ComponentProvider 24 with BindingProvider 18, each wrapped in
                // LazyProvider.
                ProviderPair serviceResolver1 = new ProviderPair(endpointLazy, solanaLazy);
                BindingProvider solanaEncoder = new BindingProvider(component, holder, 19);
                LazyProvider solanaEncoderLazy = new LazyProvider(solanaEncoder);
                AppConfigFetcher configFetcher = component.getAppConfigFetcher();
                ComponentProvider connectorProvider = new ComponentProvider(component, 22);
                LazyProvider connectorLazy = new LazyProvider(connectorProvider);
                BindingProvider evmProvider = new BindingProvider(component, holder, 20);
                LazyProvider evmLazy = new LazyProvider(evmProvider);
                // Second pair: ComponentProvider 22 with BindingProvider 20, wrapped the same way.
                ProviderPair serviceResolver2 = new ProviderPair(connectorLazy, evmLazy);
                // The RPC handler comes from the singleton store under its own key, with
                // ComponentProvider 23 as the nested provider; there is no null check here.
                RpcRequestHandler rpcHandler = (RpcRequestHandler) component.singletons.getOrCreate("io.privy.wallet.EmbeddedWalletRepository", new ComponentProvider(component, 23));
                component.getLogger();
                ConstantProvider clock = new ConstantProvider(21);
                // Argument order must match the EmbeddedWalletService constructor, and the two
                // pairs are passed in different positions, not next to each other.
                return new EmbeddedWalletService(logger3, stateUpdater, connectionManager, serviceResolver1, solanaEncoderLazy, configFetcher, serviceResolver2, rpcHandler, clock);

            case 11: {
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new GraphProvider(component, holder, 3));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 12: {
                MfaVerifier verifier = (MfaVerifier) component.singletons.getOrCreate("io.privy.auth.mfa.RealMfaManager", new BindingProvider(component, holder, 15));
                verifier.getClass();
                return verifier;
            }

            case 13: {
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new GraphProvider(component, holder, 16));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 14: {
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new BindingProvider(component, holder, 5));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 15: {
                MfaVerifier verifier = (MfaVerifier) component.singletons.getOrCreate("io.privy.auth.mfa.RealMfaManager", new BindingProvider(component, holder, 24));
                verifier.getClass();
                return verifier;
            }

            case 16: {
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new ModuleProvider(component, holder, 7));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 17: {
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new ModuleProvider(component, holder, 12));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 18: {
                MfaVerifier verifier = (MfaVerifier) component.singletons.getOrCreate("io.privy.auth.mfa.RealMfaManager", new GraphProvider(component, holder, 8));
                verifier.getClass();
                return verifier;
            }

            case 19: {
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new GraphProvider(component, holder, 12));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 20:
                MfaRequiredListener mfaListener20 = component.mfaListener;
                Logger logger20 = component.getLogger();
                BindingProvider provider20a = new BindingProvider(component, holder, 2);
                LazyProvider lazy20a = new LazyProvider(provider20a);
                BindingProvider provider20b = new BindingProvider(component, holder, 3);
                LazyProvider lazy20b = new LazyProvider(provider20b);
                return new CallbackQueue(mfaListener20, logger20, lazy20a, lazy20b);

            case 21:
                SdkPreferences preferences21 = component.getSdkPreferences();
                LazyProvider webViewProvider21 = component.getLazyDependency();
                // Same as case 4 except that the lazy third dependency wraps ModuleProvider 15.
                ModuleProvider authManagerProvider21 = new ModuleProvider(component, holder, 15);
                LazyProvider lazyResolver21 = new LazyProvider(authManagerProvider21);
                return new MfaTokenRepository(preferences21, webViewProvider21, lazyResolver21);

            case 22:
                MfaRequiredListener mfaListener22 = component.mfaListener;
                Logger logger22 = component.getLogger();
                ModuleProvider provider22a = new ModuleProvider(component, holder, 25);
                LazyProvider lazy22a = new LazyProvider(provider22a);
                ModuleProvider provider22b = new ModuleProvider(component, holder, 26);
                LazyProvider lazy22b = new LazyProvider(provider22b);
                return new CallbackQueue(mfaListener22, logger22, lazy22a, lazy22b);

            case 23: {
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new ModuleProvider(component, holder, 20));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 24: {
                // The provider here is another ServiceFactory3 with id 28, so the value it
                // supplies is the MfaTokenRepository built in case 28.
                MfaTokenRepository mfaTokenRepository = (MfaTokenRepository) component.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new ServiceFactory3(component, holder, 28));
                mfaTokenRepository.getClass();
                return mfaTokenRepository;
            }

            case 25:
                SdkPreferences preferences25 = component.getSdkPreferences();
                LazyProvider webViewProvider25 = component.getLazyDependency();
                // Same as case 4 except that the third dependency wraps an InstanceProvider with
                // id 0.
                InstanceProvider authManagerProvider25 = new InstanceProvider(component, holder, 0);
                LazyProvider lazyResolver25 = new LazyProvider(authManagerProvider25);
                return new MfaTokenRepository(preferences25, webViewProvider25, lazyResolver25);

            case 26: {
                MfaVerifier verifier = (MfaVerifier) component.singletons.getOrCreate("io.privy.auth.mfa.RealMfaManager", new GraphProvider(component, holder, 2));
                verifier.getClass();
                return verifier;
            }

            case 27:
                SdkPreferences preferences27 = component.getSdkPreferences();
                LazyProvider webViewProvider27 = component.getLazyDependency();
                // Same as case 4 except that the third dependency wraps BindingProvider 27.
                BindingProvider authManagerProvider27 = new BindingProvider(component, holder, 27);
                LazyProvider lazyResolver27 = new LazyProvider(authManagerProvider27);
                return new MfaTokenRepository(preferences27, webViewProvider27, lazyResolver27);

            // Case 24 reaches this branch through its nested ServiceFactory3; the third dependency
            // here wraps a DependencyProvider with id 0.
            case 28:
                SdkPreferences preferences28 = component.getSdkPreferences();
                LazyProvider webViewProvider28 = component.getLazyDependency();
                DependencyProvider authManagerProvider28 = new DependencyProvider(component, holder, 0);
                LazyProvider lazyResolver28 = new LazyProvider(authManagerProvider28);
                return new MfaTokenRepository(preferences28, webViewProvider28, lazyResolver28);

            default:
                // Every unmatched id lands here and returns an InternalAuthManager, not an
                // MfaTokenRepository or MfaVerifier.
                return (InternalAuthManager) component.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new HolderProvider(holder, 14));
        }
    }
}
