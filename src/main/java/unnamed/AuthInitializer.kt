package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Creates the auth components and wires them together.
 *
 * @param context The Android context.
 * @param config The initialization data.
 */
internal class AuthInitializer(
    context: Context,
    config: AuthInitConfig,
) {
    internal val authComponent: AuthContainer

    internal val authManager: AuthSessionManager
    internal val sessionState: StateFlow<AuthState>
    internal val scheduler: PluginHost
    internal val primaryStorage: AuthFlowRepository
    internal val secondaryStorage: AuthFlowRepository
    internal val storageCache: AuthRepository
    internal val walletRepository: SignInMessageFactory
    internal val walletRepositoryBackup: SignInMessageFactory
    internal val cacheManager: OAuthSignerAuth
    internal val walletStore: PasskeyModule

    init {
        val id = config.id
        val appId = config.appId
        val clientId = config.clientId
        // SupervisorJob keeps one failing child from cancelling the scope and its other children.
        // Main.immediate runs a launched block straight away when already on the main thread
        // instead of re-dispatching it.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        // Only ids listed in KnownEnvironments get Staging. Every other id, including unknown
        // ones, goes to Production.
        val env =
            if (KnownEnvironments.knownEnvironments.contains(id)) {
                ApiEnvironment.Staging
            } else {
                ApiEnvironment.Production
            }
        // This one repository instance is handed to both the headless web view and the component,
        // so they share it.
        val authTokenRepository = NetworkMonitor(context)
        val authHeadlessWebView =
            WebViewManager(
                context,
                env,
                id,
                clientId,
                if (config.debugMode) LogLevel.VERBOSE else LogLevel.NONE,
                authTokenRepository,
            )
        val clientThemeRepository = AuthRepository(context)
        val logger = ConsoleAuthLogger(23)
        val device = PluginHost(15, context)
        val packageName = context.packageName
        val origin = config.origin
        val debugMode = config.debugMode
        val component =
            AppComponent(
                applicationContext = context,
                id = id,
                appId = appId,
                clientId = clientId,
                packageName = packageName,
                authHeadlessWebView = authHeadlessWebView,
                clientThemeRepository = clientThemeRepository,
                env = env,
                version = VersionInfo.VERSION,
                authTokenRepository = authTokenRepository,
                logger = logger,
                device = device,
                origin = origin,
                debugMode = debugMode,
            )
        authComponent = AuthContainer(component, env)
        val authStateFlow = component.getStateUpdater()
        val bundleStorageIdentifier = component.getInternalAuthManager()
        val fido2WebViewService = component.getCaIdSource()
        val identityStorage = component.logger()
        val instanceCache = component.instanceCache
        // Keyed by the class name, so the walletStore lookup below with the same key gets this
        // same MfaTokenRepository instead of a second one. The cast throws if the key already
        // holds another type.
        val primaryCacheStorage =
            instanceCache.getOrPut("io.privy.auth.mfa.storage.MfaTokenRepository") {
                MfaTokenRepository(component)
            } as MfaTokenRepository
        // primaryStorage and secondaryStorage differ only in the last argument (1 versus 0). The
        // wallet repositories below use the opposite pairing: 0 for walletRepository and 1 for the
        // backup.
        primaryStorage =
            AuthFlowRepository(
                component.getAddressChanger(),
                component.getInternalAuthManager(),
                component.logger(),
                1,
            )
        secondaryStorage =
            AuthFlowRepository(
                component.getAddressChanger(),
                component.getInternalAuthManager(),
                component.logger(),
                0,
            )
        val storage = component.getInternalAuthManager()
        storageCache = AuthRepository(storage)
        walletRepository =
            SignInMessageFactory(
                component.getAddressChanger(),
                component.getInternalAuthManager(),
                component.logger(),
                0,
            )
        walletRepositoryBackup =
            SignInMessageFactory(
                component.getAddressChanger(),
                component.getInternalAuthManager(),
                component.logger(),
                1,
            )
        cacheManager =
            OAuthSignerAuth(
                device,
                logger,
                component.getAddressChanger(),
                component.getInternalAuthManager(),
                component.logger(),
            )

        // instanceCache is read lazily here, when the scheduler first asks for it.
        walletStore =
            PasskeyModule(
                component.getAddressChanger(),
                component.getInternalAuthManager(),
                clientThemeRepository,
                component.logger(),
                LazyProvider { component.instanceCache },
                instanceCache.getOrPut("io.privy.auth.mfa.storage.MfaTokenRepository") {
                    MfaTokenRepository(component)
                } as MfaTokenRepository,
            )

        authManager =
            AuthSessionManager(
                authStateFlow,
                bundleStorageIdentifier,
                fido2WebViewService,
                identityStorage,
                primaryCacheStorage,
                primaryStorage,
                secondaryStorage,
                storageCache,
                walletRepository,
                walletRepositoryBackup,
                cacheManager,
                walletStore,
                component.getPluginHelper(),
            )
        // Must come after authManager is assigned, since it reads its state.
        sessionState = authManager.state

        scheduler = PluginHost(14, LazyProvider { component.instanceCache })

        // The same key goes on both storageCache and the storage it wraps, so both send the same
        // credentials.
        val apiKey = config.credentials.apiKey
        storageCache.apiKey = apiKey
        storage.apiKey = apiKey

        // Runs on the main-thread scope without blocking init. onNetworkRestored finishes before
        // fetchMfaToken starts.
        scope.launch {
            authManager.onNetworkRestored()

            authManager.fetchMfaToken()
        }
        // Set last, once every field exists. The lazy wrappers defer each read until the web view
        // asks for it.
        authHeadlessWebView.authStoreState = LazyProvider { authManager.repository.authStore }
        authHeadlessWebView.authTokenState = LazyProvider { AccessTokenProvider { authManager.repository.refreshCurrentSession().getOrNull()?.accessToken } }
        authHeadlessWebView.mfaManagerState = LazyProvider { mfaRequest }
        authHeadlessWebView.caIdState = LazyProvider { component.getCaIdSource() }
    }

    // The modules under the names the router's tasks use.
    internal val email: AuthApi get() = primaryStorage
    internal val sms: AuthApi get() = secondaryStorage
    internal val accountLinker: SignInMessageFactory get() = walletRepository
    internal val secondAccountLinker: SignInMessageFactory get() = walletRepositoryBackup
    internal val passkey: PasskeyModule get() = walletStore
    internal val session: AuthSessionManager get() = authManager

    /** The MFA manager, whose pending requests Dart's resolveMfa completes. */
    internal val mfaRequest: MfaVerifier
        get() = AppComponentFactory(authComponent.component, 1).invoke() as MfaVerifier

    /**
     * Loads the session through the auth manager; yields its value only when it was loaded.
     */
    suspend fun loadSession(): Any? {
        val result = authManager.loadSession()
        if (result is SessionLoaded) {
            return result.session
        }
        return null
    }

    /**
     * Restores the session only while the auth state is still undetermined. Otherwise it just
     * logs. The cast throws if the state value is not an AuthState.
     */
    suspend fun onNetworkRestored() {
        val manager = authManager
        if (manager.repository.authStore.authState.value.isDetermined()) {
            manager.logger.debug("Received network restored event, but auth state has already been determined. No op.")
        } else {
            manager.repository.restoreAuthState()
        }
    }
}
