package unnamed

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// The names the wallet migration (WalletMigrationHelper kind 6) uses for classes of the wallet layer.

/** The embedded wallets' accounts: Ethereum and Solana. */
interface EmbeddedWalletAccount : LinkedAccountBase

/** The session's access token. */
val PasskeyInfo.token: String get() = accessToken

/** The app config, fetched once and then cached. */
internal suspend fun AppConfigFetcher.fetch(): Result<AppConfig> = fetchConfig()

/** The primary embedded wallet among the user's accounts. */
fun WalletUtils.findPrimaryWallet(accounts: List<LinkedAccountBase>): EmbeddedWalletAccount? = embeddedWallet(accounts) as EmbeddedWalletAccount?

fun WalletUtils.durationOf(amount: Int, unit: DurationUnit): Duration = amount.toDuration(unit)

/** A wallet error that may not be retried ([mask] is the compiled default-arguments mask). */
fun WalletError(message: String, mask: Int): WalletError = WalletError(message, false)

/** Builds maps from pairs. */
object MapFactory {
    @JvmStatic
    fun <K, V> mapOfPairs(pairs: Array<out Pair<K, V>>): Map<K, V> = mapOf(*pairs)
}
