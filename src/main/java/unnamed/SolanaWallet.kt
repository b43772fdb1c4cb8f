package unnamed

internal class SolanaWallet(
    request: SigningRequest,
    signerProvider: SignerProvider,
    val transport: WalletSignerManager,
    authConfig: AuthConfig,
) : Wallet {
    /**
     * These properties are read from request once, at construction.
     */
    override val id: String =
        request.walletId

    override val address: String =
        request.address

    val label: String =
        request.label

    override val name: String =
        request.name

    val index: Int =
        request.index

    /**
     * Always Solana, whatever the request says.
     */
    val chain: Network = Network.Solana

    /**
     * Built once per wallet from the request at construction.
     */
    val rpcClient: PluginHelper = signerProvider.provide(request)

    override suspend fun signMessage(message: String): Result<*> =
        transport.removeSigner(this, message)

    override suspend fun signTransaction(): Result<*> =
        transport.removeAllSigners(this)

    override suspend fun signAllTransactions(transactions: ArrayList<*>): Result<*> =
        transport.addSigners(this, transactions)

}
