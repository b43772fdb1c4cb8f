package unnamed

import java.util.Base64

class SolanaWallet internal constructor(
    request: SigningRequest,
    providerFactory: WalletProviderFactory,
    internal val signerManager: WalletSignerManager,
    authConfig: AuthConfig,
) : WalletAccount {
    /**
     * These properties are read from request once, at construction.
     */
    override val id: String? =
        request.id

    override val address: String =
        request.address

    val label: String? =
        request.label

    val name: String? =
        request.name

    val index: Int =
        request.index

    override val recoveryMethod: String? =
        request.recoveryMethod

    /**
     * Always Solana, whatever the request says.
     */
    val chain: ChainType = ChainType.Solana

    /** Where the wallet's key lives; signer changes need a server-side (TEE) wallet. */
    val walletType: WalletType = WalletType.of(request.recoveryMethod)

    /**
     * Built once per wallet from the request at construction.
     */
    val rpcClient: SolanaRpcClient = providerFactory.provide(request)

    override suspend fun removeSigner(signer: String): Result<Unit> =
        signerManager.removeSigner(this, signer)

    override suspend fun removeAllSigners(): Result<Unit> =
        signerManager.removeAllSigners(this)

    override suspend fun addSigners(signers: List<Map<String, Any?>>): Result<Unit> =
        signerManager.addSigners(this, signers.map(::signerEntryOf))

    /** Signs the base64 [message]; the signature as the wallet's signer writes it (Base58 on the device). */
    suspend fun signMessage(message: String): Result<String> {
        val bytes = try {
            Base64.getDecoder().decode(message)
        } catch (e: IllegalArgumentException) {
            return Result.failure(WalletError("The message must be base64: ${e.message}", false))
        }
        return rpcClient.signMessage(bytes).map { it.signature }
    }

    /** Signs the serialized [transaction]; the signed transaction, Base58. */
    suspend fun signTransaction(transaction: ByteArray): Result<String> =
        rpcClient.signTransaction(transaction).map { it.signedTransaction }

}
