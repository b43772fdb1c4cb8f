/*
 * Resolves an object graph one node at a time: each instance pairs an AppComponent with an index,
 * and create() builds the node for that index, mostly from the owner's getters and fields. Shared
 * nodes go through owner.singletons.getOrCreate with a string key and a fresh factory for the node
 * that builds the value, so a chain such as 5 → 12 → 21 builds each link once per key. Instances
 * given an AuthHolder skip the switch and hand their index to GraphSlot with SCOPE_ROLES instead.
 * The three preferences stores come from createDataStore, which keeps one DataStore per file in a
 * static map shared by all instances.
 */
package unnamed;

import android.content.Context;

import java.util.Objects;

import androidx.datastore.core.DataStore;
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesFactory;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

/**
 * Builds one dependency per caseId for the AppComponent in owner. Cached dependencies get a new
 * factory with another caseId, which getOrCreate calls only when its key is not cached yet.
 */
public final class AppComponentFactory implements Provider {

    /**
     * This picks the branch in create(). A value outside 0–23 falls to the default branch, which
     * builds a SolanaSigner.
     */
    public final int caseId;

    /**
     * Without a scope, create() always takes the caseId switch, and every nested factory built
     * inside create() uses this two-argument form.
     */
    public AppComponentFactory(AppComponent appComponent, int caseId) {
        this.caseId = caseId;
        this.owner = appComponent;
        this.scope = null;
    }

    /** ServiceFactory4's lookups: the index stands for a role of the graph (see GraphSlot). */
    public AppComponentFactory(AppComponent appComponent, AuthHolder scope, int caseId) {
        this.caseId = caseId;
        this.owner = appComponent;
        this.scope = scope;
    }

    /**
     * Null when the two-argument constructor was used, and only a non-null value turns create()
     * away from the switch.
     */
    private final AuthHolder scope;

    /**
     * Every branch reads its inputs from this component, and nested factories receive the same
     * one, so one chain never mixes components.
     */
    public final AppComponent owner;

    // Builds the dependency selected by caseId; cached ones go through the component's singletons.
    @Override
    public final Object create() {
        AppComponent owner = this.owner;
        // In this mode caseId is read only by GraphSlot, together with SCOPE_ROLES, and none of
        // the switch cases below run.
        if (scope != null) {
            return new GraphSlot(owner, scope, caseId, SCOPE_ROLES).invoke();
        }
        // Example: caseId 5 asks the cache for the RealClientAnalyticsIdDataStore key, and on a
        // miss factory 12 runs, which asks for the ClientAnalyticsIdDataStoreHolder key; on a miss
        // there, factory 21 opens the store for PreferencesFile index 0. A later create() with
        // caseId 5 stops at the first lookup.
        switch (this.caseId) {
            case 0: {
                // Cases 0, 11 and 13 form one chain. Case 13 caches under its key using factory 0,
                // case 0 caches under another key using factory 11, and case 11 builds the
                // MfaTokenRepository.
                MfaTokenRepository repo = (MfaTokenRepository) owner.singletons.getOrCreate(
                    "io.privy.auth.mfa.storage.RealMfaTokenRepository",
                    new AppComponentFactory(owner, 11));
                // getClass() is the null check here: a null from the cache throws
                // NullPointerException before it is returned.
                repo.getClass();
                return repo;
            }
            case 1: {
                // Cached with factory 9, which builds a CallbackQueue, so the value under this key
                // must be castable to MfaVerifier or the cast throws ClassCastException.
                MfaVerifier manager = (MfaVerifier) owner.singletons.getOrCreate(
                    "io.privy.auth.mfa.RealMfaManager",
                    new AppComponentFactory(owner, 9));
                manager.getClass();
                return manager;
            }
            case 2: {
                Context context = owner.context;
                // Cases 2, 20 and 21 each build a data store from the same context. Each uses its
                // own PreferencesFile and ProviderWrapper arguments, so keep those pairs unique per
                // store.
                PreferencesFile factory = new PreferencesFile(context, 2);
                // createDataStore hands back the store already made for this file if there is one,
                // so building ModelAdapter again reuses the same store.
                return new ModelAdapter(createDataStore(factory));
            }
            case 3:
                // Built fresh on every call, since this branch does not go through the singletons
                // cache.
                return new RpcSession(owner.context, owner.getLogger());
            case 4:
                // ktor's client set-up is Kotlin-only; ApiHttpClient builds it with the main Json.
                return new HttpClientHolder(ApiHttpClient.create(owner.apiConfig, owner.appId, owner.clientId,
                    JsonKt.Json(Json.Default, new LambdaDispatcher(1)), owner.getLogger()));
            case 5: {
                RealClientAnalyticsIdDataStore store = (RealClientAnalyticsIdDataStore) owner.singletons.getOrCreate(
                    "io.privy.analytics.persistence.RealClientAnalyticsIdDataStore",
                    new AppComponentFactory(owner, 12));
                // A null cached store fails here with NullPointerException rather than inside
                // CaIdSource.
                return new CaIdSource(Objects.requireNonNull(store));
            }
            case 6: {
                AnalyticsService service = new AnalyticsService(
                    new AnalyticsApi(owner.getApiClient(), owner.getLogger(), owner.getCaIdSource()));
                return service;
            }
            case 7: {
                AuthHolder auth = owner.authHolder;
                AuthApiClient authRepository = owner.getAuthApiClient();
                // Both cache lookups below use this map, and the first one reaches the session
                // data store indirectly through cases 8, 10 and 18.
                ModelMapper singletons = owner.singletons;
                // Resolved through the cache with factory 8. That case caches its own data store
                // through factory 10, and factory 10 does the same through factory 18.
                AuthStateRepository stepper = (AuthStateRepository) singletons.getOrCreate(
                    "io.privy.auth.`internal`.RealInternalAuthStateRepository",
                    new AppComponentFactory(owner, 8));
                stepper.getClass();
                Logger logger = owner.getLogger();
                PluginHost registry = new PluginHost(14);
                AuthRefreshService refreshService = (AuthRefreshService) singletons.getOrCreate(
                    "io.privy.auth.RealAuthRefreshService",
                    new AppComponentFactory(owner, 14));
                refreshService.getClass();
                NetworkMonitor plugin2 = owner.networkMonitor;
                boolean isDebug = owner.isDebug;
                AppConfigFetcher config = owner.getAppConfigFetcher();
                Logger logger2 = owner.getLogger();
                AuthStateRepository authState = owner.getAuthStateRepository();
                WebViewManager webViewManager = owner.webViewManager;
                WalletConnectionManager connection = owner.getWalletConnectionManager();
                owner.getLogger();
                // Two ConstantProvider instances are built with the same argument: one goes to
                // WalletMigrationHelper, the other straight to InternalAuthManager.
                ConstantProvider provider =
                    new ConstantProvider(21);
                WalletMigrationHelper helper =
                    new WalletMigrationHelper(config, logger2, authState, webViewManager, connection,
                        provider);
                owner.getLogger();
                ConstantProvider provider2 =
                    new ConstantProvider(21);
                // EmbeddedWalletUserFactory receives the auth holder before the holder's sessionManager is
                // set. The assignment in the return statement fills it with the manager being
                // returned, so the provider can reach that manager only afterwards.
                EmbeddedWalletUserFactory provider3 = new EmbeddedWalletUserFactory(owner, auth, 0);
                // Every argument is built before the manager exists, and this case returns
                // whatever auth.hold gives back for it.
                return auth.hold(new InternalAuthManager(authRepository,
                    stepper, logger, registry, refreshService, plugin2, isDebug, helper, provider2, provider3));
            }
            case 8: {
                AuthSessionDataStore stepper2 = (AuthSessionDataStore) owner.singletons.getOrCreate(
                    "io.privy.auth.persistence.AuthSessionDataStore",
                    new AppComponentFactory(owner, 10));
                // A new AuthStateRepository wraps the store each time this case runs, and the
                // repository itself is cached only by case 7's lookup.
                return new AuthStateRepository(stepper2);
            }
            case 9:
                // The last two dependencies are passed as providers wrapping factories 16 and 13,
                // not as built objects.
                return new CallbackQueue(
                    owner.mfaListener, owner.getLogger(),
                    new LazyProvider(new AppComponentFactory(owner, 16)),
                    new LazyProvider(new AppComponentFactory(owner, 13)));
            case 10: {
                AuthSessionDataStore stepper3 = (AuthSessionDataStore) owner.singletons.getOrCreate(
                    "io.privy.auth.persistence.RealAuthSessionDataStore",
                    new AppComponentFactory(owner, 18));
                stepper3.getClass();
                return stepper3;
            }
            case 11:
                // In the shown code a MfaTokenRepository is constructed only here, while cases 0
                // and 13 only cache it.
                return new MfaTokenRepository(
                    owner.getSdkPreferences(),
                    owner.getLazyDependency(),
                    new LazyProvider(new AppComponentFactory(owner, 16)));
            case 12: {
                ClientAnalyticsIdDataStoreHolder holder =
                    (ClientAnalyticsIdDataStoreHolder) owner.singletons.getOrCreate(
                        "io.privy.analytics.persistence.ClientAnalyticsIdDataStoreHolder",
                        new AppComponentFactory(owner, 21));
                // The holder comes from the cache under its own key, so every data store built
                // here shares the one cached holder.
                return new RealClientAnalyticsIdDataStore(holder);
            }
            case 13:
                return (MfaTokenRepository) owner.singletons.getOrCreate(
                    "io.privy.auth.mfa.storage.MfaTokenRepository",
                    new AppComponentFactory(owner, 0));
            case 14:
                // Fresh on each call, and case 7 caches it under the RealAuthRefreshService key.
                return new AuthRefreshService(
                    owner.getAuthApiClient(),
                    owner.getLogger());
            case 15:
                return new WalletConnectionManager(owner.webViewManager, owner.getLogger(),
                    owner.getAuthStateRepository());
            case 16:
                // No new object: this returns whatever the owner supplies.
                return owner.getInternalAuthManager();
            case 17: {
                AuthHeaderInjector apiClient = owner.getApiClient();
                String appId = owner.appId;
                Logger logger = owner.getLogger();
                return new AppConfigFetcher(logger, apiClient, appId);
            }
            case 18:
                return new AuthSessionDataStore(
                    owner.getSdkPreferences(),
                    new RequestBuilder(17));
            case 19:
                // This returns the owner's existing controller and creates nothing.
                return owner.webViewManager;
            case 20: {
                Context context = owner.context;
                // The index picks this store's file, so swapping it with case 2's or case 21's
                // index would hand one store's data to another wrapper.
                PreferencesFile factory4 = new PreferencesFile(context, 1);
                return new SdkPreferences(createDataStore(factory4));
            }
            case 21: {
                Context context = owner.context;
                PreferencesFile factory5 = new PreferencesFile(context, 0);
                return new ClientAnalyticsIdDataStoreHolder(createDataStore(factory5));
            }
            case 22:
                return new MultiChainWalletCreator(owner.webViewManager, owner.getLogger(),
                    owner.getWalletConnectionManager());
            case 23: {
                AuthHeaderInjector apiClient = owner.getApiClient();
                Logger logger = owner.getLogger();
                String appId = owner.appId;
                return new RpcRequestHandler(logger, apiClient, appId);
            }
            default: {
                // Default branch, reached for any caseId not listed above.
                WalletConnectionManager connection = owner.getWalletConnectionManager();
                WebViewManager controller = owner.webViewManager;
                Logger logger = owner.getLogger();
                Logger codecLogger = owner.getLogger();
                TransactionCodec codec = new TransactionCodec(codecLogger);
                AuthHeaderInjector apiClient = owner.getApiClient();
                Logger pluginLogger = owner.getLogger();
                TransactionBroadcaster plugin = new TransactionBroadcaster(apiClient, pluginLogger);
                return new SolanaSigner(connection, controller, logger, codec, plugin);
            }
        }
    }


    /** The preferences stores made so far, by file: DataStore allows one per file in a process. */
    private static final java.util.Map<java.io.File, DataStore<Preferences>> DATA_STORES = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The process's preferences store in the given file, made once and kept across restarts of the
     * SDK; a corrupt file starts over empty.
     */
    private static DataStore<Preferences> createDataStore(PreferencesFile file) {
        // computeIfAbsent on a ConcurrentHashMap runs the factory at most once per file even when
        // two threads ask at the same time, which keeps DataStore's one-instance-per-file rule.
        // The store has no migrations, and its scope uses the IO dispatcher with a SupervisorJob,
        // so one failed child job does not cancel the scope. Entries are never removed from the
        // map.
        return DATA_STORES.computeIfAbsent(file.invoke(), path -> PreferenceDataStoreFactory.INSTANCE.create(
            new ReplaceFileCorruptionHandler<>(e -> PreferencesFactory.createEmpty()),
            CollectionsKt.emptyList(),
            CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null))),
            () -> path));
    }


    /** ServiceFactory4's indices that are not the internal auth manager. */
    private static final java.util.Map<Integer, GraphRole> SCOPE_ROLES = java.util.Map.of(
        0, GraphRole.MfaTokenRepository, 12, GraphRole.MfaManager, 24, GraphRole.MfaManager);

}
