package unnamed

/**
 * Wallet implementation for Ethereum-compatible networks.
 */
internal class EthereumAccount(
    request: SigningRequest,
    signerProvider: WalletProviderFactory,
    private val accountClient: WalletSignerManager,
    crypto: ConstantProvider,
) : Wallet {

    /**
     * walletId is declared below, but this getter only runs after construction, so it never sees
     * an unset value.
     */
    override val id: String? get() = walletId
    private val walletId = request.id
    override val address: String = request.address
    private val rpcUrl = request.rpcUrl
    val publicKey: String? = request.publicKey
    private val chainId = request.chainId
    private val network = ChainType.Ethereum

    /** Where the wallet's key lives; signer changes need a server-side (TEE) wallet. */
    val walletType: WalletType = WalletType.of(request.recoveryMethod)
    /**
     * The cast runs at construction, so a provider returning anything other than ApiService makes
     * creating the account throw.
     */
    val rpcProvider = signerProvider.create(request)

    /**
     * Passing this lets the manager read this account's id, address and chain.
     */
    suspend fun removeAllSigners(): Result<Unit> =
        accountClient.removeAllSigners(this)

    suspend fun addSigners(signers: List<SignerEntry>): Result<Unit> =
        accountClient.addSigners(this, signers)

    suspend fun removeSigner(signer: String): Result<Unit> =
        accountClient.removeSigner(this, signer)
}
