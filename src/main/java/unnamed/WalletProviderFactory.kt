/*
 * Wallet objects reach their signer and token here. Each Solana client or Ethereum service holds
 * its SigningRequest and this factory. On every key-using call it first fetches the access token,
 * then picks the signer from the request's recovery method, and a signed-out session fails before
 * any signer is touched. Ethereum methods outside the signing set skip both steps and go straight
 * to the chain handler.
 */
package unnamed

/**
 * Builds the providers of each embedded wallet: signing goes to the wallet page for on-device
 * wallets ([onDeviceSigner]) and to the wallet API for server-side ones ([teeSigner]), with the
 * session's access token from [tokens]; Ethereum calls that need no key go to the chain through
 * [chainRpc].
 */
internal class WalletProviderFactory(
    private val onDeviceSigner: Lazy<EmbeddedWalletSigner>,
    private val teeSigner: Lazy<EmbeddedWalletSigner>,
    private val chainRpc: RpcRequestHandler,
    private val tokens: AccessTokenProvider,
) {
    /**
     * Only a TEE recovery method selects the TEE signer; every other method, null included, goes
     * on-device. Because both are Lazy, only a signer that is actually chosen is ever created.
     */
    fun signerFor(request: SigningRequest): EmbeddedWalletSigner =
        if (WalletType.of(request.recoveryMethod) == WalletType.TEE) teeSigner.value else onDeviceSigner.value

    /** The Solana wallet's provider. */
    fun provide(request: SigningRequest): SolanaRpcClient = SolanaRpcClient(request, this)

    /** The Ethereum wallet's provider. */
    fun create(request: SigningRequest): ApiService = ApiService(request, this, chainRpc)

    /** The current access token, or a failure when signed out. */
    suspend fun accessToken(): Result<String> =
        tokens.getAccessToken()?.let { Result.success(it) }
            ?: Result.failure(WalletError("User is not authenticated.", false))
}

/** Signs and sends for one Solana wallet. */
class SolanaRpcClient internal constructor(
    private val request: SigningRequest,
    private val factory: WalletProviderFactory,
) {
    /** Signs [transaction] and sends it to [network] (through [rpcUrl] when given). */
    suspend fun signAndSendSolanaTransaction(
        transaction: ByteArray,
        network: SolanaCluster,
        rpcUrl: String?,
        options: TransactionOptions?,
    ): Result<SolanaSignedResult> {
        // Returns early with the token failure, so the signer never sees a call without a token.
        val token = factory.accessToken().getOrElse { return Result.failure(it) }
        return factory.signerFor(request).signAndSendSolanaTransaction(transaction, network, request, token, rpcUrl ?: "", options)
    }

    suspend fun signMessage(message: ByteArray): Result<SignMessageResponse> {
        val token = factory.accessToken().getOrElse { return Result.failure(it) }
        return factory.signerFor(request).signSolanaMessage(request, token, message)
    }

    suspend fun signTransaction(transaction: ByteArray): Result<SignedTransactionResult> {
        val token = factory.accessToken().getOrElse { return Result.failure(it) }
        return factory.signerFor(request).signSolanaTransaction(request, token, transaction)
    }
}

/** Answers the EIP-1193 requests of one Ethereum wallet. */
class ApiService internal constructor(
    private val request: SigningRequest,
    private val factory: WalletProviderFactory,
    private val chainRpc: RpcRequestHandler,
) {
    /** Key-using methods go to the wallet's signer, every other method to the wallet's chain. */
    suspend fun rpcRequest(rpcRequest: RpcRequest): Result<RpcResult> =
        if (rpcRequest.method in SIGNING_METHODS) {
            // The token is fetched only for signing methods.
            val token = factory.accessToken().getOrElse { return Result.failure(it) }
            factory.signerFor(request).rpcRequest(rpcRequest, request, token)
        } else {
            // A chain id that the EVM table does not know, or no chain id at all, falls back to
            // EthereumChain.Ethereum.
            chainRpc.handleRequest(rpcRequest, EvmChain.byId(request.chainId) ?: EthereumChain.Ethereum)
        }

    companion object {
        /**
         * Methods are matched by exact name: eth_call, for example, is not listed, so it goes to
         * the chain without a token.
         */
        val SIGNING_METHODS = setOf(
            "eth_sign",
            "personal_sign",
            "eth_signTypedData_v4",
            "eth_signTransaction",
            "eth_sendTransaction",
            "secp256k1_sign",
        )
    }
}
