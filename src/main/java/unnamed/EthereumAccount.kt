package unnamed

/**
 * Wallet implementation for Ethereum-compatible networks.
 */
class EthereumAccount(
    request: SigningRequest,
    signerProvider: SignerProvider,
    private val accountClient: WalletSignerManager,
    crypto: ConstantProvider,
) : Wallet {

    /**
     * walletId is declared below, but this getter only runs after construction, so it never sees
     * an unset value.
     */
    override fun getId(): String? = walletId
    private val walletId = request.id
    override val address: String? = request.address
    private val rpcUrl = request.rpcUrl
    override val publicKey: String? = request.publicKey
    private val chainId = request.chainId
    private val network = ChainType.Ethereum
    /**
     * The cast runs at construction, so a provider returning anything other than ApiService makes
     * creating the account throw.
     */
    private val signer = signerProvider.create(request) as ApiService

    /**
     * Passing this lets the manager read this account's id, address and chain.
     */
    override suspend fun fetchNonce(): Result<Any?> =
        accountClient.fetchNonce(this)

    override suspend fun sendBatch(txs: ArrayList<UnsignedEthTransaction>): Result<Any?> =
        accountClient.sendBatch(this, txs)

    override suspend fun signMessage(message: String): Result<Any?> =
        accountClient.signMessage(this, message)
}
