/*
 * Builds, for Ethereum and for Solana, a suspend step that creates an embedded wallet for a
 * session's user. The number of that chain's embedded wallets decides the path: with none, a first
 * wallet is created; otherwise an additional one is created from the primary entropy wallet's id.
 * A missing primary wallet gives a failed Result rather than a thrown error.
 */
package unnamed

/**
 * Step run for a session: without existing wallets the first one is created,
 * otherwise a further one based on the primary wallet's entropy.
 */
internal fun WalletCreationService.ethereumWalletCreation(allowAdditional: Boolean): suspend (AuthSession) -> Result<Any?> =
    { session ->
        val accessToken = session.accessToken
        val user = session.user
        val walletCount = user.linkedAccounts.ethereumEmbeddedWallets().size
        val linkedAccounts = user.linkedAccounts
        if (walletCount == 0) {
            // With no embedded wallet yet, this passes the address of the wallet
            // ethereumWalletOrNull finds, or null when it finds none.
            createEthereumWallet(accessToken, linkedAccounts.ethereumWalletOrNull()?.address())
        } else {
            val primaryWallet = linkedAccounts.primaryEntropyWallet()
            // Wallets already exist but no primary entropy wallet does, so nothing is created and
            // a failure Result carries the error.
            if (primaryWallet == null) {
                Result.failure(WalletError("Primary wallet for entropy is null", false))
            } else {
                // For example, with two Ethereum embedded wallets, walletCount 2 and the primary
                // wallet's entropyId go along with allowAdditional.
                createAdditionalEthereumWallet(allowAdditional, accessToken, walletCount, primaryWallet.entropyId())
            }
        }
    }

/**
 * Same as [ethereumWalletCreation] for Solana wallets.
 */
internal fun WalletCreationService.solanaWalletCreation(allowAdditional: Boolean): suspend (AuthSession) -> Result<Any?> =
    { session ->
        val accessToken = session.accessToken
        val user = session.user
        val walletCount = user.linkedAccounts.solanaEmbeddedWallets().size
        val linkedAccounts = user.linkedAccounts
        if (walletCount == 0) {
            createSolanaWallet(accessToken, linkedAccounts.solanaWalletOrNull()?.address())
        } else {
            // The count is of Solana wallets, but primaryEntropyWallet is the same call as on the
            // Ethereum path, not a chain-specific one.
            val primaryWallet = linkedAccounts.primaryEntropyWallet()
            if (primaryWallet == null) {
                Result.failure(WalletError("Primary wallet for entropy is null", false))
            } else {
                createAdditionalSolanaWallet(allowAdditional, accessToken, walletCount, primaryWallet.entropyId())
            }
        }
    }
