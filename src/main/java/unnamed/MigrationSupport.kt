package unnamed

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// The names the wallet migration (WalletMigrationHelper kind 6) uses for classes of the wallet layer.

/** A linked embedded wallet account, as the migration reads it from the user. */
typealias WalletPayload = EmbeddedWalletAccount

/** The embedded wallets' accounts: Ethereum and Solana. */
interface EmbeddedWalletAccount : LinkedAccountBase

/** The signed-in state and its session. */
typealias AuthenticatedSignInState = SignedIn
typealias UserSession = AuthSession

/** No network: the request is answered locally with device_not_connected. */
typealias OfflineState = SessionState.NotReady

typealias DurationUnitKind = DurationUnit

/** The session's access token. */
val AuthSession.token: String get() = accessToken

/** The app config, fetched once and then cached. */
internal suspend fun AppConfigFetcher.fetch(): Result<AppConfig> = fetchConfig()

/** The primary embedded wallet among the user's accounts. */
fun TypeArguments.findPrimaryWallet(accounts: List<LinkedAccountBase>): WalletPayload? = embeddedWallet(accounts) as WalletPayload?

fun TypeArguments.durationOf(amount: Int, unit: DurationUnit): Duration = amount.toDuration(unit)

/** A wallet error that may not be retried ([mask] is the compiled default-arguments mask). */
fun WalletError(message: String, mask: Int): WalletError = WalletError(message, false)

/** The result objects under the static names the migration reads. */
val MigrationSkipped.INSTANCE: MigrationSkipped get() = this
val MigrationSucceeded.INSTANCE: MigrationSucceeded get() = this

/** Builds maps from pairs. */
typealias ValuePair<A, B> = Pair<A, B>

object MapFactory {
    @JvmStatic
    fun <K, V> mapOfPairs(pairs: Array<out Pair<K, V>>): Map<K, V> = mapOf(*pairs)
}
