package unnamed

internal class SolanaSignAndSendCoroutine(
    private val session: AuthResultHandler,
    private val cluster: String?,
    private val extraParams: Map<String, Any?>?,
    private val transactionBytes: ByteArray,
    private val sender: String,
    private val address: String,
) {
    suspend operator fun invoke() {
        val defaultCode = "SOLANA_SIGN_AND_SEND_TRANSACTION_ERROR"
        try {
            val client = PrivyHolder.privy
            val user: EmbeddedUser? = client.authManager.embeddedUser()
            if (user == null) {
                ErrorReporter.reportError(
                    session,
                    "USER_NOT_AUTHENTICATED",
                    "User is not authenticated.",
                    null,
                )
                return
            }

            val wallet: SolanaWallet? =
                user.solanaWallets
                    .firstOrNull { w -> w.address == address }
            if (wallet == null) {
                ErrorReporter.reportError(
                    session,
                    "WALLET_NOT_FOUND",
                    "No Solana wallet found for the user.",
                    null,
                )
                return
            }

            // Cluster names match case-insensitively; null or any unrecognised name falls back to
            // mainnet.
            val network: SolanaCluster =
                when (cluster?.lowercase()) {
                    "devnet" -> {
                        DevnetNetwork
                    }

                    "testnet" -> {
                        TestnetNetwork
                    }

                    else -> {
                        MainnetNetwork
                    }
                }
            // No options are passed when extraParams is null.
            val options: TransactionOptions? =
                extraParams
                    ?.let { input -> SerializerHelpers.toTransactionOptions(input) }
            val result =
                wallet.rpcClient.signAndSendSolanaTransaction(
                    transactionBytes,
                    network,
                    sender,
                    options,
                )

            // A failed Result gets the same code mapping as a thrown exception, falling back to
            // defaultCode when no code is found.
            val errorProperty = result.exceptionOrNull()
            if (errorProperty == null) {
                ErrorReporter.reportSuccess(session, result.getOrThrow())
            } else {
                val code = ErrorMapper.codeOf(errorProperty) ?: defaultCode
                ErrorReporter.reportError(session, code, errorProperty.message, null)
            }
        } catch (e: Exception) {
            // Thrown exceptions are reported too, so every path reports to session exactly once.
            val code = ErrorMapper.codeOf(e) ?: defaultCode
            ErrorReporter.reportError(session, code, e.message, null)
        }
    }
}
