/*
 * Signs Solana messages and transactions, and forwards wallet RPC calls, through an embedded
 * wallet. Every operation first calls connectEmbeddedWallet and uses the address it returns. A
 * transaction is signed in four steps: the codec extracts its message, the message-signing RPC
 * signs those bytes, the Base58 signature is decoded, and the codec rebuilds the signed
 * transaction, which is returned as Base58 text. signAndSendSolanaTransaction chains that signing
 * with the broadcaster, and rpcRequest runs an IframeRequest through the MFA verifier. Failures
 * reported by the collaborators come back as Result.failure.
 */
package unnamed

import java.util.UUID
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.json.JsonPrimitive

internal class SolanaSigner(
    val authenticator: WalletConnectionManager,
    val walletRpc: WebViewManager,
    val logger: Logger,
    val transactionCodec: TransactionCodec,
    val broadcaster: TransactionBroadcaster
) : EmbeddedWalletSigner {
    
    /**
     * Stops at the first failure from signing or broadcasting. The broadcaster receives the Base58
     * text built by signSolanaTransaction, not the raw bytes passed in.
     */
    override suspend fun signAndSendSolanaTransaction(
        transaction: ByteArray,
        network: SolanaCluster,
        request: SigningRequest,
        accessToken: String,
        rpcUrl: String,
        options: TransactionOptions?,
    ): Result<SolanaSignedResult> {
        val signedTransaction = signSolanaTransaction(request, accessToken, transaction)
            .getOrElse { return Result.failure(it) }
        logger.debug("Broadcasting signed transaction to cluster: $network")
        val txSignature = broadcaster.sendSolanaTransaction(
            signedTransaction = signedTransaction.signedTransaction,
            network = network,
            rpcUrl = rpcUrl,
            options = options,
        ).getOrElse { error -> return Result.failure(error) }
        // CAIP-2 chain id of the cluster the transaction was sent to
        val caip2 = when (network) {
            // This when has no else branch, so as an expression it compiles only if these three
            // objects cover every SolanaCluster.
            MainnetNetwork -> "solana:5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp"
            DevnetNetwork -> "solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1"
            TestnetNetwork -> "solana:4uhcVJyU9pJkvQyS88uRDiswHXSCkY3z"
        }
        return Result.success(SolanaSignedResult(txSignature, caip2))
    }
    
    override suspend fun signSolanaMessage(
        request: SigningRequest,
        accessToken: String,
        message: ByteArray,
    ): Result<SignMessageResponse> {
        // An empty message is rejected before any wallet connection is tried, and is marked not
        // retryable.
        if (message.isEmpty()) {
            return Result.failure(
                WalletError(
                    message = "Solana signMessage requires a non-empty message",
                    shouldRetry = false,
                ),
            )
        }

        val auth = authenticator.connectEmbeddedWallet()
        .getOrElse { return Result.failure(it) }
        
        // The response is returned unchanged. The success and failure callbacks only log.
        return walletRpc.sendRpc(
            signingRequest = request,
            address = auth.address,
            payload = message,
        )
        .onSuccess { response ->
            logger.debug("Solana sign message RPC response: ${response.signature})")
        }
        .onFailure { error ->
            logger.error("Error sending Solana sign message RPC request: ${error.message}")
        }
    }
    
    override suspend fun signSolanaTransaction(
        request: SigningRequest,
        accessToken: String,
        transaction: ByteArray,
    ): Result<SignedTransactionResult> {
        logger.debug("On-device wallet signTransaction - using signMessage workaround")
        val auth = authenticator.connectEmbeddedWallet().getOrElse { return Result.failure(it) }
        
        try {
            // This check runs after connecting, so a connection failure is reported ahead of an
            // empty transaction.
            if (transaction.isEmpty()) {
                return Result.failure(WalletError(message = "Invalid transaction: empty transaction data", shouldRetry = false))
            }       

            // Only these extracted message bytes go to the wallet, because this path signs through
            // the message-signing RPC.
            val transactionMessage = transactionCodec.extractMessage(transaction).getOrElse { e -> return Result.failure(e) }
            
            logger.debug("Signing transaction message (${transactionMessage.size} bytes) with signMessage RPC")
            
            val signatureResponse = walletRpc.sendRpc(
                signingRequest = request,
                address = auth.address,
                payload = transactionMessage
            ).getOrElse { error -> return Result.failure(error) }
            
            // The RPC returns the signature as Base58 text, so it is decoded to raw bytes before
            // the codec places it.
            val signature = Base58Codec.decode(signatureResponse.signature)
            
            // The codec combines the raw signature with the message and the original bytes to
            // produce the signed transaction bytes.
            val signedTransaction = transactionCodec.buildSignedTransaction(
                signature = signature,
                transactionMessage = transactionCodec.extractMessage(transaction).getOrElse { error -> return Result.failure(error) },
                original = transaction,
            ).getOrElse { error -> return Result.failure(error) }
            
            val signedTransactionBase58 = Base58Codec.encode(signedTransaction)
            
            logger.debug("Successfully built signed transaction (${signedTransaction.size} bytes)")
            
            return Result.success(SignedTransactionResult(signedTransactionBase58))
            
        } catch (e: Exception) {
            // Any exception thrown inside the try, including one from Base58 decoding, becomes a
            // non-retryable WalletError carrying the exception's message.
            logger.error("Unexpected error in signTransaction: ${e.message}")
            return Result.failure(WalletError(message = "Failed to process transaction: ${e.message}", shouldRetry = false))
        }
    }
    
    override suspend fun rpcRequest(
        rpcRequest: RpcRequest,
        request: SigningRequest,
        accessToken: String
    ):  Result<RpcResult>  {
        val authResult = authenticator.connectEmbeddedWallet()
            .getOrElse { return Result.failure(it) }
        
        // Each request gets a fresh lowercase random UUID as its id. It carries the wallet
        // address, the signing request, and the RPC method and params.
        val message = IframeRequest(
            UUID.randomUUID().toString().lowercase(),
            RequestKind.Rpc,
            RpcRequestParams(
                authResult.address,
                request,
                RpcPayload(
                    method = rpcRequest.method,
                    params = rpcRequest.params
                )
            )
        )
        
        val duration = 30.seconds

        // When the network monitor reports NotReady, nothing is sent. An IframeError is built
        // locally and reaches the same error branch below.
        val result: IframeResponse = if (walletRpc.networkMonitor.currentState() is SessionState.NotReady) {
            IframeError("device_not_connected", "The device is not connected to the internet.")
        } else {
            // If the MFA state holds no manager, an error response is built instead of sending the
            // request.
            val mfaManager = walletRpc.mfaManagerState?.value as MfaVerifier?
            if (mfaManager == null) {
                walletRpc.logError("MFA manager not available for ${RequestKind.Rpc} request")
                IframeError(
                    "mfa_manager_not_available",
                    "MFA manager is not initialized. This should never happen."
                )
            } else {
                // The request carries the 30-second duration. isRetryableError decides from each
                // result whether verification is needed, and IframeResponseHandlers.DEFAULT is
                // passed as the verify step.
                mfaManager.runWithMfa(
                    request = IframeRequestLambda(message, walletRpc, duration, -1),
                    verifyNeeded = { result -> walletRpc.isRetryableError(result) },
                    verify = IframeResponseHandlers.DEFAULT
                ) as IframeResponse
            }
        }

        // IframeSuccess and IframeError are the only branches, so this when is exhaustive only if
        // IframeResponse has no other subtypes.
        return when (result) {
            is IframeSuccess -> {
                @Suppress("UNCHECKED_CAST")
                val response = result.value as TypedResponse<TypedPayload>
                logger.debug("Wallet RPC response: ${response.payload}")
                // A null result value yields a null value in RpcResult.
                val rpcResult = response.payload.result
                // A string result is passed as is; any other JSON result as its JSON text.
                Result.success(
                    RpcResult(
                        rpcResult.method,
                        rpcResult.value?.let { if (it is JsonPrimitive && it.isString) it.content else it.toString() },
                    )
                )
            }
            is IframeError -> {
                // The response's message becomes the WalletError message. shouldRetry keeps its
                // default here, whereas the other failures built in this class set it to false.
                val errorMessage = result.message
                logger.error("Error sending rpc request: $errorMessage")
                Result.failure(WalletError(message = errorMessage))
            }
        }
    }
}
