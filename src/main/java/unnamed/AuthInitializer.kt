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
    internal val authContainer: AuthContainer

    internal val authManager: AuthSessionManager
    internal val sessionState: StateFlow<AuthState>
    internal val scheduler: PluginHost
    internal val email: AuthApi
    internal val sms: AuthApi
    internal val customAuth: AuthRepository
    internal val siwe: SignInMessageFactory
    internal val siws: SignInMessageFactory
    internal val oauth: OAuthFlow
    internal val passkey: PasskeyModule

    init {
        val appId = config.appId
        val clientId = config.clientId
        // SupervisorJob keeps one failing child from cancelling the scope and its other children.
        // Main.immediate runs a launched block straight away when already on the main thread
        // instead of re-dispatching it.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        // Only ids listed in KnownEnvironments get Staging. Every other id, including unknown
        // ones, goes to Production.
        val env =
            if (KnownEnvironments.knownEnvironments.contains(appId)) {
                ApiConfig.Staging
            } else {
                ApiConfig.Production
            }
        // This one network monitor is handed to both the headless web view and the component,
        // so they share it.
        val networkMonitor = NetworkMonitor(context)
        val webViewManager =
            WebViewManager(
                context,
                env,
                appId,
                clientId,
                if (config.debugMode) LogLevel.VERBOSE else LogLevel.NONE,
                networkMonitor,
            )
        val authRepository = AuthRepository(context)
        val logger = ConsoleAuthLogger(23)
        val pluginHost = PluginHost(15, context)
        val packageName = context.packageName
        val origin = config.origin
        val debugMode = config.debugMode
        val component =
            AppComponent(
                applicationContext = context,
                id = appId,
                appId = appId,
                clientId = clientId,
                packageName = packageName,
                webViewManager = webViewManager,
                authRepository = authRepository,
                env = env,
                version = VersionInfo.VERSION,
                networkMonitor = networkMonitor,
                logger = logger,
                pluginHost = pluginHost,
                origin = origin,
                debugMode = debugMode,
            )
        authContainer = AuthContainer(component, env)
        val stateUpdater = component.getStateUpdater()
        val internalAuthManager = component.getInternalAuthManager()
        val caIdSource = component.getCaIdSource()
        val componentLogger = component.logger
        val instanceCache = component.singletons
        // Keyed by the class name, so the passkey lookup below with the same key gets this
        // same MfaTokenRepository instead of a second one. The cast throws if the key already
        // holds another type.
        val mfaTokenRepository =
            instanceCache.getOrPut("io.privy.auth.mfa.storage.MfaTokenRepository") {
                MfaTokenRepository(component)
            } as MfaTokenRepository
        // email and sms differ only in the last argument (1 versus 0). The
        // wallet sign-in factories below use the opposite pairing: 0 for siwe and 1 for siws.
        email =
            AuthApi(
                component.getAuthApiClient(),
                component.getInternalAuthManager(),
                component.logger,
                1,
            )
        sms =
            AuthApi(
                component.getAuthApiClient(),
                component.getInternalAuthManager(),
                component.logger,
                0,
            )
        val storage = component.getInternalAuthManager()
        customAuth = AuthRepository(storage)
        siwe =
            SignInMessageFactory(
                component.getAuthApiClient(),
                component.getInternalAuthManager(),
                component.logger,
                0,
            )
        siws =
            SignInMessageFactory(
                component.getAuthApiClient(),
                component.getInternalAuthManager(),
                component.logger,
                1,
            )
        oauth =
            OAuthFlow(
                pluginHost,
                logger,
                component.getAuthApiClient(),
                component.getInternalAuthManager(),
                component.logger,
            )

        // component.singletons is read lazily here, when the scheduler first asks for it.
        passkey =
            PasskeyModule(
                component.getAuthApiClient(),
                component.getInternalAuthManager(),
                authRepository,
                component.logger,
                LazyProvider { component.singletons },
                instanceCache.getOrPut("io.privy.auth.mfa.storage.MfaTokenRepository") {
                    MfaTokenRepository(component)
                } as MfaTokenRepository,
            )

        authManager =
            AuthSessionManager(
                stateUpdater,
                internalAuthManager,
                caIdSource,
                componentLogger,
                mfaTokenRepository,
                email,
                sms,
                customAuth,
                siwe,
                siws,
                oauth,
                passkey,
                component.getSignerKeyStore(),
            )
        // Must come after authManager is assigned, since it reads its state.
        sessionState = authManager.state

        scheduler = PluginHost(14, LazyProvider { component.singletons })

        // The same key goes on both customAuth and the storage it wraps, so both send the same
        // credentials.
        val apiKey = config.credentials.apiKey
        customAuth.apiKey = apiKey
        storage.apiKey = apiKey

        // Runs on the main-thread scope without blocking init. onNetworkRestored finishes before
        // fetchMfaToken starts.
        scope.launch {
            authManager.onNetworkRestored()

            authManager.fetchMfaToken()
        }
        // Set last, once every field exists. The lazy wrappers defer each read until the web view
        // asks for it.
        webViewManager.authStoreState = LazyProvider { authManager.repository.authStore }
        webViewManager.authTokenState = LazyProvider { AccessTokenProvider { authManager.repository.refreshCurrentSession().getOrNull()?.accessToken } }
        webViewManager.mfaManagerState = LazyProvider { mfaRequest }
        webViewManager.caIdState = LazyProvider { component.getCaIdSource() }
    }

    /** The MFA manager, whose pending requests Dart's resolveMfa completes. */
    internal val mfaRequest: MfaVerifier
        get() = AppComponentFactory(authContainer.component, 1).invoke() as MfaVerifier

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
