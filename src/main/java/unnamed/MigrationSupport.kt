package unnamed

// The names the wallet migration (WalletMigrationHelper kind 6) uses for classes of the wallet layer.

/** The embedded wallets' accounts: Ethereum and Solana. */
interface EmbeddedWalletAccount : LinkedAccountBase

/** The primary embedded wallet among the user's accounts. */
fun WalletUtils.findPrimaryWallet(accounts: List<LinkedAccountBase>): EmbeddedWalletAccount? = embeddedWallet(accounts) as EmbeddedWalletAccount?
