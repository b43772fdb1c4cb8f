/*
 * Adds and removes signers on TEE wallets by having an auth session manager run wallet requests
 * with an access token. Each public method first checks that the wallet is TEE-typed (derived from
 * its recovery method) and has an id. It then passes a request lambda to sendAction and turns the
 * response into Result<Unit>. Afterwards it refreshes the current user's linked accounts. The
 * session manager is resolved only after validation passes, and the wallet API client only inside
 * a request lambda.
 */
package unnamed

/**
 * Signer management for TEE wallets: add/remove signers.
 */
internal class WalletSignerManager(
    val walletApi: Lazy<WalletApiClient>,
    private val signerServiceLazy: Lazy<AuthSessionManager>,
    val logger: Logger,
) {
    suspend fun addSigners(wallet: Wallet, signers: List<SignerInput>): Result<Unit> {
        logger.info("Add signers: Starting for wallet ${wallet.address} with ${signers.size} signer(s)")
        val walletId = wallet.id
        // Validation failures return early, before the session manager is resolved and without
        // refreshing linked accounts. Each of them builds its WalletError with false as the second
        // argument.
        if (type(wallet) != WalletType.TEE || walletId == null) {
            logger.error("addSigners requires a TEE wallet.")
            return Result.failure(WalletError("addSigners requires a TEE wallet.", false))
        }
        // An empty list is rejected here, so no request is sent for it.
        if (signers.isEmpty()) {
            logger.error("At least one signer is required.")
            return Result.failure(WalletError("At least one signer is required.", false))
        }
        logger.info("Add signers: Adding signers ${signers.map { it.signer }} to wallet $walletId")

        val signerService = getSignerService()
        // sendAction supplies the token. runAction invokes the FilePickerCoroutine built from this
        // manager, the wallet id, the signer list and fixed arguments (6 here, 7 in removeSigner),
        // and its Result becomes the response.
        val response = signerService.sendAction { token -> runAction(FilePickerCoroutine(this, walletId, signers, null, 6), token) }

        // The trailing also block runs after both branches, so linked accounts are refreshed on
        // success and on failure alike, but only when getCurrentUser returns a user.
        return if (response.isSuccess) {
            logger.info("Add signers: Successfully added ${signers.size} signer(s) to wallet $walletId")
            Result.success(Unit)
        } else {
            // A failed Kotlin Result always holds an exception, so the assertion cannot throw. The
            // original error is passed through unchanged.
            Result.failure(response.exceptionOrNull()!!)
        }.also { signerService.getCurrentUser()?.refreshLinkedAccounts() }
    }

    suspend fun removeAllSigners(wallet: Wallet): Result<Unit> {
        logger.info("Remove all signers: Starting for wallet ${wallet.address}")
        val walletId = wallet.id
        if (type(wallet) != WalletType.TEE || walletId == null) {
            logger.error("removeAllSigners requires a TEE wallet.")
            return Result.failure(WalletError("removeAllSigners requires a TEE wallet.", false))
        }

        val signerService = getSignerService()
        // All signers go at once: the wallet is updated to an empty signer list.
        val response = signerService.sendAction { token -> walletApi.value.updateWallet(walletId, UpdateRequest(emptyList()), token) }

        return if (response.isSuccess) {
            logger.info("Remove all signers: Successfully removed all signers from wallet $walletId")
            Result.success(Unit)
        } else {
            Result.failure(response.exceptionOrNull()!!)
        }.also { signerService.getCurrentUser()?.refreshLinkedAccounts() }
    }

    suspend fun removeSigner(wallet: Wallet, signer: String): Result<Unit> {
        logger.info("Remove signer: Starting for wallet ${wallet.address} with signer $signer")
        val walletId = wallet.id
        if (type(wallet) != WalletType.TEE || walletId == null) {
            logger.error("removeSigner requires a TEE wallet.")
            return Result.failure(WalletError("removeSigner requires a TEE wallet.", false))
        }

        val signerService = getSignerService()
        // This follows the addSigners flow with a single signer string, and it makes no check on
        // that string before sending.
        val response = signerService.sendAction { token -> runAction(FilePickerCoroutine(this, walletId, signer, null, 7), token) }

        return if (response.isSuccess) {
            logger.info("Remove signer: Successfully removed signer $signer from wallet $walletId")
            Result.success(Unit)
        } else {
            Result.failure(response.exceptionOrNull()!!)
        }.also { signerService.getCurrentUser()?.refreshLinkedAccounts() }
    }

    /**
     * Kotlin's Lazy initializes its value once, so every call after the first returns the same
     * manager.
     */
    private fun getSignerService(): AuthSessionManager = signerServiceLazy.value

    /** Runs a signer action (a FilePickerCoroutine body) with the session's access token. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun runAction(action: FilePickerCoroutine, token: String): Result<Any?> =
        (action as suspend (Any?) -> Any?).invoke(token) as Result<Any?>

    /** Whether the wallet's key lives in the server enclave, from its recovery method. */
    private fun type(wallet: Wallet): WalletType = WalletType.of(wallet.recoveryMethod)
}
