package unnamed

/**
 * The started SDK's component and the backend it talks to.
 */
internal class AuthContainer(val component: AppComponent, val env: ApiConfig)

/** The SDK's log, with the level it was started with. */
class ConsoleAuthLogger(val level: Int) : Logger

typealias AuthManager = AuthSessionManager
typealias EmailWalletRepository = SignInMessageFactory
typealias OAuthCacheManager = OAuthFlow
typealias PasskeyWalletStore = PasskeyModule
typealias LazyIdentityScheduler = LazyProvider
typealias AuthHeadlessWebView = WebViewManager
typealias Device = PluginHost
typealias Dispatcher<T> = kotlinx.coroutines.flow.StateFlow<T>
typealias IdentityScheduler = PluginHost

/** A stored session that loaded and, where needed, refreshed. */
data class SessionLoaded(val session: AuthSession)
