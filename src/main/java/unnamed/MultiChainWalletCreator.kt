package unnamed

import java.util.UUID
import kotlin.time.Duration.Companion.seconds

/**
 * Creates Ethereum and Solana wallets, connecting the primary wallet first when it requires it.
 */
class MultiChainWalletCreator(
    val webViewManager: WebViewManager,
    val logger: Logger,
    val connector: WalletConnectionManager
) : WalletCreator {

    /**
     * Creates an Ethereum wallet for the given owner.
     */
    override suspend fun createEthereumWallet(
        accessToken: String,
        existingAddress: String?
    ): Result<String> {
        // Check if we have an embedded wallet to connect to first
        if (connector.hasEmbeddedWallet()) {
            // A failed connection ends the call with that same error, so no wallet request is sent
            // unless connecting succeeded or was not needed.
            val connectError = connector.connectEmbeddedWallet().exceptionOrNull()
            if (connectError != null) {
                return Result.failure(connectError)
            }
        }

        // Each call builds a new random request ID in lower case.
        val request = IframeRequest(
            UUID.randomUUID().toString().lowercase(),
            RequestKind.CreateEthereumWallet,
            CreateEthereumWalletParams(accessToken, existingAddress)
        )
        val timeout = 60.seconds

        // Requests need a network connection and an initialized MFA manager
        val response = if (webViewManager.networkMonitor.currentState() is SessionState.NotReady) {
            // Being offline is checked first, so no MFA manager lookup happens and no request is
            // sent.
            IframeError("device_not_connected", "The device is not connected to the internet.")
        } else {
            val mfaManager = webViewManager.mfaManagerState?.value as MfaVerifier?
            // Null covers both a missing state holder and an empty value, and either way no
            // request is sent.
            if (mfaManager == null) {
                webViewManager.logError("MFA manager not available for ${RequestKind.CreateEthereumWallet} request")
                IframeError(
                    "mfa_manager_not_available",
                    "MFA manager is not initialized. This should never happen."
                )
            } else {
                // The first lambda sends the request with the MFA token, the second tells whether a
                // result needs MFA verification, and the third makes the result of a failed one.
                mfaManager.runWithMfa(
                    IframeRequestLambda(request, webViewManager, timeout, 3),
                    webViewManager::isRetryableError,
                    IframeResponseHandlers.DEFAULT
                ) as IframeResponse
            }
        }

        return when (response) {
            is IframeError -> {
                logger.error("Error creating Ethereum wallet: ${response.message}")
                // Every failure, including being offline and a missing MFA manager, reaches the
                // caller as WalletApiRequestError with only the message text; the short
                // error code string is dropped.
                Result.failure(WalletApiRequestError(response.message))
            }

            is IframeSuccess -> {
                logger.debug("Newly created Ethereum wallet address: ${(response.value as CreatedWalletResponse).account.address}")
                // On success the caller gets only the account address.
                Result.success((response.value as CreatedWalletResponse).account.address)
            }
        }
    }

    /**
     * Creates an additional Ethereum wallet for the given owner at the given index.
     */
    override suspend fun createAdditionalEthereumWallet(
        accessToken: String,
        walletIndex: Int,
        groupInfo: WalletGroupInfo
    ): Result<String> {

        // Unlike first-wallet creation, this path has no network or MFA manager check here and
        // goes straight to createAdditionalWallet after connecting.
        if (connector.hasEmbeddedWallet()) {
            val connectError = connector.connectEmbeddedWallet().exceptionOrNull()
            if (connectError != null) {
                return Result.failure(connectError)
            }
        }

        // The chain name and entropy ID go together, so the Ethereum entropy ID is paired with
        // "ethereum".
        val response = webViewManager.createAdditionalWallet(
            accessToken,
            "ethereum",
            groupInfo.ethereumEntropyId,
            groupInfo.entropyIdVerifier,
            walletIndex
        )

        return when (response) {
            is IframeError -> {
                logger.error("Error creating additional ethereum wallet: ${response.message}")
                Result.failure(WalletApiRequestError(response.message))
            }

            is IframeSuccess -> {
                logger.debug("Newly created ethereum wallet address: ${(response.value as CreatedWalletResponse).account.address}")
                Result.success((response.value as CreatedWalletResponse).account.address)
            }
        }
    }

    /**
     * Creates a Solana wallet for the given owner.
     */
    override suspend fun createSolanaWallet(accessToken: String, existingAddress: String?): Result<String> {
        // Check if we have an embedded wallet to connect to first
        if (connector.hasEmbeddedWallet()) {
            logger.debug("Primary wallet requires connection before creating wallet. Connecting first.")
            val connectError = connector.connectEmbeddedWallet().exceptionOrNull()
            if (connectError != null) {
                return Result.failure(connectError)
            }
        }

        val request = IframeRequest(
            UUID.randomUUID().toString().lowercase(),
            RequestKind.CreateSolanaWallet,
            CreateSolanaWalletParams(accessToken, existingAddress)
        )
        val timeout = 60.seconds

        // Requests need a network connection and an initialized MFA manager
        val response = if (webViewManager.networkMonitor.currentState() is SessionState.NotReady) {
            IframeError("device_not_connected", "The device is not connected to the internet.")
        } else {
            val mfaManager = webViewManager.mfaManagerState?.value as MfaVerifier?
            if (mfaManager == null) {
                webViewManager.logError("MFA manager not available for ${RequestKind.CreateSolanaWallet} request")
                IframeError(
                    "mfa_manager_not_available",
                    "MFA manager is not initialized. This should never happen."
                )
            } else {
                mfaManager.runWithMfa(
                    IframeRequestLambda(request, webViewManager, timeout, 4),
                    webViewManager::isRetryableError,
                    IframeResponseHandlers.DEFAULT
                ) as IframeResponse
            }
        }

        return when (response) {
            is IframeError -> {
                logger.error("Error creating Solana wallet: ${response.message}")
                Result.failure(WalletApiRequestError(response.message))
            }

            is IframeSuccess -> {
                logger.debug("Newly created Solana wallet address: ${(response.value as CreatedWalletResponse).account.address}")
                Result.success(
                    (response.value as CreatedWalletResponse).account.address
                )
            }
        }
    }


    /**
     * Creates an additional Solana wallet for the given owner at the given index.
     */
    override suspend fun createAdditionalSolanaWallet(
        accessToken: String,
        walletIndex: Int,
        groupInfo: WalletGroupInfo
    ): Result<String> {
        if (connector.hasEmbeddedWallet()) {
            val connectError = connector.connectEmbeddedWallet().exceptionOrNull()
            if (connectError != null) {
                return Result.failure(connectError)
            }
        }

        // The Solana entropy ID is paired with "solana"; verifier and index pass through unchanged.
        val response = webViewManager.createAdditionalWallet(
            accessToken,
            "solana",
            groupInfo.solanaEntropyId,
            groupInfo.entropyIdVerifier,
            walletIndex
        )

        return when (response) {
            is IframeError -> {
                logger.error("Error creating additional solana wallet: ${response.message}")
                Result.failure(WalletApiRequestError(response.message))
            }

            is IframeSuccess -> {
                val address = (response.value as CreatedWalletResponse).account.address
                logger.debug("Successfully created additional solana wallet with ${groupInfo.entropyIdVerifier}: $address")
                Result.success(address)
            }
        }
    }
}
