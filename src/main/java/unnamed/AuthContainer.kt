package unnamed

/**
 * The started SDK's component and the backend it talks to.
 */
internal class AuthContainer(val component: AppComponent, val env: ApiConfig)

/** The SDK's log, with the level it was started with. */
class ConsoleAuthLogger(val level: Int) : Logger

/** A stored session that loaded and, where needed, refreshed. */
data class SessionLoaded(val session: AuthSession)
