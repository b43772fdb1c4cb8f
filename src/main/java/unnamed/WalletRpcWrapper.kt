/*
 * Turns each of the four wallet-creation calls into one POST to the wallet API, keyed only by
 * chain type, and hands back the new wallet's address. Every public method funnels into create,
 * which logs the attempt, sends a WalletRequest with the caller's access token, logs any failure
 * and maps the reply to its address.
 */
package unnamed

/**
 * Creates server (TEE) wallets through the wallet API. The backend makes and keeps the key, so a
 * first wallet and a further one are the same request.
 */
internal class WalletRpcWrapper(
    private val walletApi: WalletApiClient,
    private val logger: Logger,
) : WalletCreator {
    override suspend fun createEthereumWallet(accessToken: String, existingAddress: String?): Result<String> =
        create("ethereum", accessToken)

    override suspend fun createAdditionalEthereumWallet(accessToken: String, walletIndex: Int, groupInfo: WalletGroupInfo): Result<String> =
        create("ethereum", accessToken)

    override suspend fun createSolanaWallet(accessToken: String, existingAddress: String?): Result<String> =
        create("solana", accessToken)

    override suspend fun createAdditionalSolanaWallet(accessToken: String, walletIndex: Int, groupInfo: WalletGroupInfo): Result<String> =
        create("solana", accessToken)

    /** POSTs the new wallet; the result is its address. */
    private suspend fun create(chainType: String, accessToken: String): Result<String> {
        logger.debug("Creating a $chainType server wallet")
        // A failure is logged and then returned unchanged, so callers still see the original
        // exception; on success the reply object is reduced to its address.
        return walletApi.sendWalletRequest(WalletRequest(chainType), accessToken)
            .onFailure { logger.error("Server wallet creation failed: ${it.message}") }
            .map { it.address }
    }
}
