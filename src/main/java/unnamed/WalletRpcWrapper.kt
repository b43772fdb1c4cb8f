package unnamed

/**
 * Creates server (TEE) wallets through the wallet API. The backend makes and keeps the key, so a
 * first wallet and a further one are the same request; [WalletCreator]'s owner id is the access
 * token.
 */
internal open class WalletRpcWrapper(
    private val walletApi: WalletApiClient,
    private val logger: Logger,
) : WalletCreator {
    override suspend fun createEthereumWallet(ownerId: String, linkedWalletCount: String?): Result<String> =
        create("ethereum", ownerId)

    override suspend fun createAdditionalEthereumWallet(ownerId: String, linkedIndex: Int, groupInfo: WalletGroupInfo): Result<String> =
        create("ethereum", ownerId)

    override suspend fun createSolanaWallet(ownerId: String, linkedWalletCount: String?): Result<String> =
        create("solana", ownerId)

    override suspend fun createAdditionalSolanaWallet(ownerId: String, linkedIndex: Int, groupInfo: WalletGroupInfo): Result<String> =
        create("solana", ownerId)

    /** POSTs the new wallet; the result is its address. */
    private suspend fun create(chainType: String, accessToken: String): Result<String> {
        logger.debug("Creating a $chainType server wallet")
        return walletApi.sendWalletRequest(WalletRequest(chainType), accessToken)
            .onFailure { logger.error("Server wallet creation failed: ${it.message}") }
            .map { it.address }
    }
}

/** The server-wallet creator under the name ServiceFactory4 builds it by. */
internal class WalletRequestHandler(walletApi: WalletApiClient, logger: Logger) : WalletRpcWrapper(walletApi, logger)
