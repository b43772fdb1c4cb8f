package unnamed

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// The names the wallet migration (WalletMigrationHelper kind 6) uses for classes of the wallet layer.

/** The embedded wallets' accounts: Ethereum and Solana. */
interface EmbeddedWalletAccount : LinkedAccountBase

/** The primary embedded wallet among the user's accounts. */
fun WalletUtils.findPrimaryWallet(accounts: List<LinkedAccountBase>): EmbeddedWalletAccount? = embeddedWallet(accounts) as EmbeddedWalletAccount?

fun WalletUtils.durationOf(amount: Int, unit: DurationUnit): Duration = amount.toDuration(unit)

/** Builds maps from pairs. */
object MapFactory {
    @JvmStatic
    fun <K, V> mapOfPairs(pairs: Array<out Pair<K, V>>): Map<K, V> = mapOf(*pairs)
}
