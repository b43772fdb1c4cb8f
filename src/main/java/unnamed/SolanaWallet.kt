package unnamed

internal class SolanaWallet(
    request: SigningRequest,
    signerProvider: WalletProviderFactory,
    val transport: WalletSignerManager,
    authConfig: AuthConfig,
) : Wallet {
    /**
     * These properties are read from request once, at construction.
     */
    override val id: String? =
        request.walletId

    override val address: String =
        request.address

    val label: String? =
        request.label

    val name: String? =
        request.name

    val index: Int =
        request.index

    /**
     * Always Solana, whatever the request says.
     */
    val chain: ChainType = ChainType.Solana

    /** Where the wallet's key lives; signer changes need a server-side (TEE) wallet. */
    val walletType: WalletType = WalletType.of(request.recoveryMethod)

    /**
     * Built once per wallet from the request at construction.
     */
    val rpcClient: SolanaRpcClient = signerProvider.provide(request)

    suspend fun removeSigner(signer: String): Result<Unit> =
        transport.removeSigner(this, signer)

    suspend fun removeAllSigners(): Result<Unit> =
        transport.removeAllSigners(this)

    suspend fun addSigners(signers: List<SignerEntry>): Result<Unit> =
        transport.addSigners(this, signers)

}
