/*
 * Wraps a signing request as an Ethereum-compatible wallet. Its identity fields are copied from
 * the request when it is built, and an RPC provider is created through the factory. Each signer
 * operation passes this account to the signer manager, and signerEntryOf converts signer maps from
 * the channel before they are handed on.
 */
package unnamed

import kotlinx.serialization.json.JsonObject

/**
 * Wallet implementation for Ethereum-compatible networks.
 */
class EthereumAccount internal constructor(
    request: SigningRequest,
    providerFactory: WalletProviderFactory,
    private val accountClient: WalletSignerManager,
    constants: ConstantProvider,
) : WalletAccount {

    /**
     * A getter reads walletId on every access, so id always matches the stored request id.
     */
    override val id: String? get() = walletId
    private val walletId = request.id
    override val address: String = request.address
    private val rpcUrl = request.rpcUrl
    val publicKey: String? = request.publicKey
    override val recoveryMethod: String? = request.recoveryMethod
    private val chainId = request.chainId
    private val network = ChainType.Ethereum

    /** Where the wallet's key lives; signer changes need a server-side (TEE) wallet. */
    val walletType: WalletType = WalletType.of(request.recoveryMethod)
    val rpcProvider = providerFactory.create(request)

    override suspend fun removeAllSigners(): Result<Unit> =
        accountClient.removeAllSigners(this)

    /**
     * Every map is converted before addSigners is called, so a map without a signer key throws and
     * no signer is sent.
     */
    override suspend fun addSigners(signers: List<Map<String, Any?>>): Result<Unit> =
        accountClient.addSigners(this, signers.map(::signerEntryOf))

    override suspend fun removeSigner(signer: String): Result<Unit> =
        accountClient.removeSigner(this, signer)
}

/** A signer as the channel gives it: `signerId`, the other fields kept as its metadata. */
internal fun signerEntryOf(map: Map<String, Any?>): SignerInput {
    // "signerId" wins when both keys exist, and any non-null value is turned into text, so
    // {"signer": 42} gives "42".
    val signer = (map["signerId"] ?: map["signer"])?.toString()
        ?: throw WalletError("A signer needs a signerId.", false)
    val rest = map.filterKeys { it != "signerId" && it != "signer" }
    // {signerId: a, role: x} gives SignerInput("a", {role: x}), while {signerId: a} alone gives
    // null metadata.
    return SignerInput(signer, if (rest.isEmpty()) null else toJsonElement(rest) as JsonObject)
}
