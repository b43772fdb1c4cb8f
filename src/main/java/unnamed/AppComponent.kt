/*
 * Holds the SDK's settings and hands out shared services, building each once and caching it by
 * class name in singletons. Most getters go through shared, which passes ModelMapper.resolve the
 * key and an AppComponentFactory whose case number selects what to build. A few getters pass their
 * own lambda instead. Getters call each other while building: getApiClient needs the HTTP client
 * holder and getCaIdSource, so the first call to one getter can build several instances.
 */
package unnamed

import android.content.Context

/**
 * The root of the SDK's object graph: the app's settings and the component-wide instances. Shared
 * instances are built on first use by AppComponentFactory and kept in the cache, [singletons].
 */
internal class AppComponent(
    applicationContext: Context,
    id: String,
    appId: String,
    clientId: String,
    packageName: String,
    webViewManager: WebViewManager,
    authRepository: AuthRepository,
    env: ApiConfig,
    version: VersionInfo?,
    networkMonitor: NetworkMonitor,
    logger: Logger,
    pluginHost: PluginHost,
    origin: String?,
    debugMode: Boolean,
) {
    @JvmField val context: Context = applicationContext
    @JvmField val appId: String = appId
    @JvmField val clientId: String = clientId
    @JvmField val isDebug: Boolean = debugMode
    @JvmField val version: VersionInfo? = version

    /** Which backend the API, the wallet page and the chain RPC are on. */
    @JvmField val apiConfig: ApiConfig = env

    /** The app's answer to MFA prompts (Dart's, through the plugin). */
    @JvmField val mfaListener: MfaRequiredListener? = SdkHolder.mfaPrompt

    /** The wallet page host. */
    @JvmField val webViewManager: WebViewManager = webViewManager
    @JvmField val networkMonitor: NetworkMonitor = networkMonitor

    /** Decodes the backend's JWTs. */
    @JvmField val pluginHost: PluginHost = pluginHost
    @JvmField val constantProvider: ConstantProvider = ConstantProvider(21)

    /** The platform passkey client. */
    @JvmField val authRepository: AuthRepository = authRepository

    /** The cache of shared instances. */
    @JvmField val singletons: ModelMapper = ModelMapper().also { it.component = this }

    /** The graph's one reference to the internal auth manager. */
    @JvmField val authHolder: AuthHolder = AuthHolder()

    val logger: Logger = logger

    /**
     * Each key must always be paired with the same case, because the first resolve for a key fixes
     * the instance every later call returns.
     */
    private fun <T> shared(key: String, case: Int): T {
        @Suppress("UNCHECKED_CAST")
        return singletons.resolve(key, AppComponentFactory(this, case)) as T
    }

    fun getApiClient(): AuthHeaderInjector =
        singletons.resolve("unnamed.AuthHeaderInjector") {
            AuthHeaderInjector(version, shared("unnamed.HttpClientHolder", 4), getCaIdSource(), networkMonitor)
        } as AuthHeaderInjector

    fun getAuthApiClient(): AuthApiClient = singletons.resolve("unnamed.AuthApiClient") { AuthApiClient(getApiClient()) } as AuthApiClient

    fun getCaIdSource(): CaIdSource = shared("unnamed.CaIdSource", 5)

    fun getStateUpdater(): StateUpdater = shared("io.privy.auth.`internal`.RealInternalAuthStateRepository", 8)

    /**
     * The same cached instance as getStateUpdater, viewed through another type.
     */
    fun getAuthStateRepository(): AuthStateRepository = getStateUpdater() as AuthStateRepository

    /** The SDK's persistent preferences (session and MFA tokens). */
    fun getSdkPreferences(): SdkPreferences = shared("unnamed.SdkPreferences", 20)

    /** The internal auth manager. */
    fun getInternalAuthManager(): InternalAuthManager = shared("io.privy.auth.`internal`.InternalAuthManager", 7)

    /**
     * Builds a new provider on each call around the wallet page host instead of caching one.
     */
    fun getLazyDependency(): LazyProvider = LazyProvider { webViewManager }

    fun getAppConfigFetcher(): AppConfigFetcher = shared("unnamed.AppConfigFetcher", 17)

    fun getWalletConnectionManager(): WalletConnectionManager = shared("unnamed.WalletConnectionManager", 15)

    /**
     * SignerKeyStore and AuthApiClient both wrap the single cached AuthHeaderInjector from
     * getApiClient.
     */
    fun getSignerKeyStore(): SignerKeyStore = singletons.resolve("unnamed.SignerKeyStore") { SignerKeyStore(getApiClient()) } as SignerKeyStore
}
