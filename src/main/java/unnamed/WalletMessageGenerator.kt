package unnamed

/**
 * Generates Sign In With Ethereum (SIWE) and Sign In With Solana (SIWS) messages
 * and reports the result to the given handler.
 */
class WalletMessageGenerator {
    suspend fun buildEthereumMessage(
        siweModel: EthereumSignInParams,
        authResultHandler: AuthResultHandler
    ) {
        // Exceptions thrown by the repository or by the handler itself are reported with the same
        // code as a failed result, so the caller never sees an exception.
        try {
            PrivyHolder.privy.walletRepository.buildEthereumMessage(siweModel)
                .fold(
                    onSuccess = {
                        authResultHandler.sendResponse(it)
                    },
                    onFailure = { error ->
                        authResultHandler.sendError("SIWE_GENERATE_MESSAGE_ERROR", error.message, null)
                    }
                )
        } catch (error: Exception) {
            authResultHandler.sendError("SIWE_GENERATE_MESSAGE_ERROR", error.message, null)
        }
    }

    suspend fun buildSolanaMessage(
        siwsModel: SolanaSignInParams,
        authResultHandler: AuthResultHandler
    ) {
        try {
            // This message comes from walletRepositoryBackup, not walletRepository.
            PrivyHolder.privy.walletRepositoryBackup.buildSolanaMessage(siwsModel)
                .fold(
                    onSuccess = {
                        authResultHandler.sendResponse(it)
                    },
                    onFailure = { error ->
                        authResultHandler.sendError("SIWS_GENERATE_MESSAGE_ERROR", error.message, null)
                    }
                )
        } catch (error: Exception) {
            authResultHandler.sendError("SIWS_GENERATE_MESSAGE_ERROR", error.message, null)
        }
    }
}
