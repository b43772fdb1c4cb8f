/*
 * Acts as one provider of many: the index fixed at construction picks which of 30 switch branches
 * create runs, and any index outside 0 to 28 takes the default branch. Some branches build fresh
 * objects on every call from container getters and fields. Others return what
 * container.singletons.getOrCreate yields for a string key, together with a factory bound to the
 * same container and scope. Nested factories and LazyProvider wrappers all receive this container
 * and scope. The class keeps no state between calls.
 */
package unnamed;

public final class ServiceFactory4 implements Provider {
   /**
    * Picks the branch in create; it is final, so an instance always yields the same kind of
    * object.
    */
   public final int index;
   /**
    * Supplies the getters, fields and singletons cache from which every branch draws its
    * dependencies.
    */
   public final AppComponent container;
   /**
    * Passed unchanged to every nested factory, so objects built for this provider are bound to the
    * same scope.
    */
   public final AuthHolder scope;

   /**
    * The argument order differs from the field order: container, scope, then index.
    */
   public ServiceFactory4(AppComponent container, AuthHolder scope, int index) {
      this.index = index;
      this.container = container;
      this.scope = scope;
   }

   // Builds the service selected by index; shared services are looked up by name in the container's singletons cache.
   @Override
   public final Object create() {
      int index = this.index;
      AuthHolder scope = this.scope;
      AppComponent container = this.container;
      // Every case returns directly, so no branch falls through into the next.
      switch (index) {
         // Builds a new CallbackQueue, typed as MfaVerifier, from the container's mfaListener and
         // logger plus two deferred providers: ServiceFactory1 with 29 and AppComponentFactory
         // with 0. Case 3 builds the same type, but both of its deferred providers are
         // ServiceFactory1, with 15 and 16.
         case 0: {
            MfaVerifier verifier = new CallbackQueue(
               container.mfaListener,
               container.getLogger(),
               new LazyProvider(new ServiceFactory1(container, scope, 29)),
               new LazyProvider(new AppComponentFactory(container, scope, 0))
            );
            return verifier;
         }
         case 1: {
            // Builds a new MfaTokenRepository on each call. Cases 7, 10, 12, 13, 14, 20, 23 and 27
            // have the same shape and differ only in the factory wrapped for the third argument.
            MfaTokenRepository mfaTokenRepository = new MfaTokenRepository(
               container.getSdkPreferences(),
               container.getLazyDependency(),
               new LazyProvider(new ServiceFactory3(container, scope, 18))
            );
            return mfaTokenRepository;
         }
         // Cases 2, 4, 8, 15, 16, 21, 24, 25 and 28 all query the same InternalAuthManager key but
         // pass different factories. These are AuthManagerFactory, AuthManagerFactory2 or
         // AuthManagerFactory3 with varying indices; here it is AuthManagerFactory2 with 9.
         case 2:
            return (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 9));
         case 3: {
            MfaVerifier verifier = new CallbackQueue(
               container.mfaListener,
               container.getLogger(),
               new LazyProvider(new ServiceFactory1(container, scope, 15)),
               new LazyProvider(new ServiceFactory1(container, scope, 16))
            );
            return verifier;
         }
         // Same key as case 2, but with AuthManagerFactory3 and 18; case 16 uses the same class
         // with 12.
         case 4:
            return (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory3(scope, 18));
         // Cases 5 and 11 use the key ending in RealMfaTokenRepository rather than the one ending
         // in MfaTokenRepository. They pass TokenFactory 24 here and MfaComponentFactory 5 in case
         // 11, and the result is cast to MfaTokenRepository.
         case 5:
            return (MfaTokenRepository)container.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new TokenFactory(container, scope, 24));
         // Cases 6, 9, 22 and 26 and the default branch share the key ending in MfaTokenRepository
         // with different factories: AppComponentFactory 6, 13 and 1, MfaComponentFactory 14 and
         // ServiceFactory1 11.
         case 6:
            return (MfaTokenRepository)container.singletons
               .getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new AppComponentFactory(container, scope, 6));
         case 7: {
            MfaTokenRepository mfaTokenRepository = new MfaTokenRepository(
               container.getSdkPreferences(),
               container.getLazyDependency(),
               new LazyProvider(new AppComponentFactory(container, scope, 14))
            );
            return mfaTokenRepository;
         }
         // AuthManagerFactory with 24; cases 15, 21 and 25 use the same factory class with 23, 10
         // and 1.
         case 8:
            return (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 24));
         case 9:
            return (MfaTokenRepository)container.singletons
               .getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new AppComponentFactory(container, scope, 13));
         case 10: {
            MfaTokenRepository mfaTokenRepository = new MfaTokenRepository(
               container.getSdkPreferences(),
               container.getLazyDependency(),
               new LazyProvider(new MfaComponentFactory(container, scope, 17))
            );
            return mfaTokenRepository;
         }
         case 11:
            return (MfaTokenRepository)container.singletons.getOrCreate("io.privy.auth.mfa.storage.RealMfaTokenRepository", new MfaComponentFactory(container, scope, 5));
         case 12: {
            MfaTokenRepository mfaTokenRepository = new MfaTokenRepository(
               container.getSdkPreferences(),
               container.getLazyDependency(),
               new LazyProvider(new ServiceFactory3(container, scope, 23))
            );
            return mfaTokenRepository;
         }
         case 13: {
            MfaTokenRepository mfaTokenRepository = new MfaTokenRepository(
               container.getSdkPreferences(),
               container.getLazyDependency(),
               new LazyProvider(new MfaComponentFactory(container, scope, 13))
            );
            return mfaTokenRepository;
         }
         case 14: {
            MfaTokenRepository mfaTokenRepository = new MfaTokenRepository(
               container.getSdkPreferences(),
               container.getLazyDependency(),
               new LazyProvider(new AppComponentFactory(container, scope, 25))
            );
            return mfaTokenRepository;
         }
         case 15:
            return (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 23));
         case 16:
            return (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory3(scope, 12));
         // Builds a fresh WalletApiClient graph on every call. Its eight InternalAuthManager
         // lookups all use one key but pass AuthManagerFactory with its own index, 12 through 19.
         // The two MfaTokenRepository lookups pass AppComponentFactory 29 and 26, and the
         // MfaVerifier comes from the key ending in RealMfaManager with AppComponentFactory 28.
         // AuthApi is built twice with a last argument of 1, then 0, and SignInMessageFactory
         // twice with 0, then 1. getSignerKeyStore is called for both AuthFacade and
         // AuthSessionManager.
         case 17: {
            WalletApiClient client = new WalletApiClient(
               container.getApiClient(),
               new AuthFacade(
                  container.getSignerKeyStore(),
                  new AuthSessionManager(
                     container.getStateUpdater(),
                     (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 12)),
                     container.getCaIdSource(),
                     container.getLogger(),
                     (MfaTokenRepository)container.singletons.getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new AppComponentFactory(container, scope, 29)),
                     new AuthApi(
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 13)),
                        container.getLogger(),
                        1
                     ),
                     new AuthApi(
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 14)),
                        container.getLogger(),
                        0
                     ),
                     new AuthPlugin(
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 15))
                     ),
                     new SignInMessageFactory(
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 16)),
                        container.getLogger(),
                        0
                     ),
                     new SignInMessageFactory(
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 17)),
                        container.getLogger(),
                        1
                     ),
                     new OAuthFlow(
                        container.pluginHost,
                        container.constantProvider,
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 18)),
                        container.getLogger()
                     ),
                     new PasskeyAuth(
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 19)),
                        container.authRepository,
                        container.getLogger(),
                        new LazyProvider(new MfaComponentFactory(container, scope, 0)),
                        (MfaTokenRepository)container.singletons
                           .getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new AppComponentFactory(container, scope, 26))
                     ),
                     container.getSignerKeyStore()
                  ),
                  (MfaVerifier)container.singletons
                     .getOrCreate("io.privy.auth.mfa.RealMfaManager", new AppComponentFactory(container, scope, 28)),
                  container.getLogger()
               ),
               container.appId,
               container.apiConfig,
               new CanonicalJsonEncoder()
            );
            // Case 17 wraps the client in WalletRpcHandler. Case 19 builds the same graph but
            // wraps it in WalletRpcWrapper with a logger.
            WalletRpcHandler handler = new WalletRpcHandler(client);
            return handler;
         }
         // Returns a new AuthSessionManager on its own, with the same arguments in the same order
         // as the one nested in case 17. Its InternalAuthManager lookups use AuthManagerFactory 2
         // through 9. Its MfaTokenRepository lookups use AppComponentFactory 22 and 21, and
         // PasskeyAuth's deferred provider uses AppComponentFactory 24.
         case 18:
            return new AuthSessionManager(
               container.getStateUpdater(),
               (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 2)),
               container.getCaIdSource(),
               container.getLogger(),
               (MfaTokenRepository)container.singletons.getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new AppComponentFactory(container, scope, 22)),
               new AuthApi(
                  container.getAuthApiClient(),
                  (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 3)),
                  container.getLogger(),
                  1
               ),
               new AuthApi(
                  container.getAuthApiClient(),
                  (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 4)),
                  container.getLogger(),
                  0
               ),
               new AuthPlugin(
                  (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 5))
               ),
               new SignInMessageFactory(
                  container.getAuthApiClient(),
                  (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 6)),
                  container.getLogger(),
                  0
               ),
               new SignInMessageFactory(
                  container.getAuthApiClient(),
                  (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 7)),
                  container.getLogger(),
                  1
               ),
               new OAuthFlow(
                  container.pluginHost,
                  container.constantProvider,
                  container.getAuthApiClient(),
                  (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 8)),
                  container.getLogger()
               ),
               new PasskeyAuth(
                  container.getAuthApiClient(),
                  (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 9)),
                  container.authRepository,
                  container.getLogger(),
                  new LazyProvider(new AppComponentFactory(container, scope, 24)),
                  (MfaTokenRepository)container.singletons
                     .getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new AppComponentFactory(container, scope, 21))
               ),
               container.getSignerKeyStore()
            );
         // The AuthManagerFactory2 indices here are 12, 13, 15, 16, 17, 18, 19 and 20. The
         // MfaTokenRepository lookups use AppComponentFactory 11 and 9, PasskeyAuth's deferred
         // provider uses AppComponentFactory 12, and the MfaVerifier lookup uses
         // AppComponentFactory 10.
         case 19: {
            // Has the same structure as case 17, but its InternalAuthManager lookups use
            // AuthManagerFactory2 and its AppComponentFactory indices differ. An edit to one of these
            // two cases is not carried over to the other.
            WalletApiClient client = new WalletApiClient(
               container.getApiClient(),
               new AuthFacade(
                  container.getSignerKeyStore(),
                  new AuthSessionManager(
                     container.getStateUpdater(),
                     (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 12)),
                     container.getCaIdSource(),
                     container.getLogger(),
                     (MfaTokenRepository)container.singletons.getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new AppComponentFactory(container, scope, 11)),
                     new AuthApi(
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 13)),
                        container.getLogger(),
                        1
                     ),
                     new AuthApi(
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 15)),
                        container.getLogger(),
                        0
                     ),
                     new AuthPlugin(
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 16))
                     ),
                     new SignInMessageFactory(
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 17)),
                        container.getLogger(),
                        0
                     ),
                     new SignInMessageFactory(
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 18)),
                        container.getLogger(),
                        1
                     ),
                     new OAuthFlow(
                        container.pluginHost,
                        container.constantProvider,
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 19)),
                        container.getLogger()
                     ),
                     new PasskeyAuth(
                        container.getAuthApiClient(),
                        (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 20)),
                        container.authRepository,
                        container.getLogger(),
                        new LazyProvider(new AppComponentFactory(container, scope, 12)),
                        (MfaTokenRepository)container.singletons
                           .getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new AppComponentFactory(container, scope, 9))
                     ),
                     container.getSignerKeyStore()
                  ),
                  (MfaVerifier)container.singletons
                     .getOrCreate("io.privy.auth.mfa.RealMfaManager", new AppComponentFactory(container, scope, 10)),
                  container.getLogger()
               ),
               container.appId,
               container.apiConfig,
               new CanonicalJsonEncoder()
            );
            WalletRpcWrapper handler = new WalletRpcWrapper(client, container.getLogger());
            return handler;
         }
         case 20: {
            MfaTokenRepository mfaTokenRepository = new MfaTokenRepository(
               container.getSdkPreferences(),
               container.getLazyDependency(),
               new LazyProvider(new MfaComponentFactory(container, scope, 15))
            );
            return mfaTokenRepository;
         }
         case 21:
            return (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 10));
         case 22:
            return (MfaTokenRepository)container.singletons.getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new MfaComponentFactory(container, scope, 14));
         case 23: {
            MfaTokenRepository mfaTokenRepository = new MfaTokenRepository(
               container.getSdkPreferences(),
               container.getLazyDependency(),
               new LazyProvider(new AppComponentFactory(container, scope, 8))
            );
            return mfaTokenRepository;
         }
         // AuthManagerFactory2 with 21; cases 2 and 28 use the same class with 9 and 11.
         case 24:
            return (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 21));
         case 25:
            return (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory(scope, 1));
         // For the MfaTokenRepository key this branch passes ServiceFactory1 with 11, where the
         // other branches for that key pass AppComponentFactory or MfaComponentFactory.
         case 26:
            return (MfaTokenRepository)container.singletons.getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new ServiceFactory1(container, scope, 11));
         case 27: {
            MfaTokenRepository mfaTokenRepository = new MfaTokenRepository(
               container.getSdkPreferences(),
               container.getLazyDependency(),
               new LazyProvider(new ServiceFactory3(container, scope, 28))
            );
            return mfaTokenRepository;
         }
         case 28:
            return (InternalAuthManager)container.singletons.getOrCreate("io.privy.auth.`internal`.InternalAuthManager", new AuthManagerFactory2(scope, 11));
         // Every index not matched above, negative ones included, lands here and gets the
         // MfaTokenRepository-keyed object, with AppComponentFactory 1 as the factory.
         default:
            return (MfaTokenRepository)container.singletons.getOrCreate("io.privy.auth.mfa.storage.MfaTokenRepository", new AppComponentFactory(container, scope, 1));
      }
   }
}
