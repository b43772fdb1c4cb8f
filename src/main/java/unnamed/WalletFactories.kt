/*
 * Derives the user's wallet config from the primary entropy wallet and turns a linked account into
 * the SigningRequest that signers work from. A non-embedded account's request defaults to Ethereum
 * with no chain id. Ethereum and Solana wallet objects are built on the embedded wallet service's
 * providers and signer manager.
 */
package unnamed

/**
 * Where the user's embedded wallets are served from: the entropy (primary wallet) their keys
 * derive from.
 */
data class AuthConfig(val entropy: WalletGroupInfo)

/** The wallet config when the user has an embedded wallet; null otherwise. */
fun List<LinkedAccountBase>.findWalletConfig(): AuthConfig? = primaryEntropyWallet()?.let { AuthConfig(it.entropyId()) }

/**
 * Same list and order as ethereumEmbeddedWallets; the Solana alias below mirrors it.
 */
fun List<LinkedAccountBase>.embeddedEthereumWallets(): List<LinkedAccountBase> = ethereumEmbeddedWallets()

fun List<LinkedAccountBase>.embeddedSolanaWallets(): List<LinkedAccountBase> = solanaEmbeddedWallets()

/** The wallet descriptor the signers work from. */
fun LinkedAccountBase.toWalletData(@Suppress("UNUSED_PARAMETER") config: AuthConfig): SigningRequest =
    SigningRequest(
        id = walletId(),
        address = address().orEmpty(),
        chainType = embeddedChainType() ?: ChainType.Ethereum,
        index = hdIndex(),
        chainId =
            when (this) {
                is EmbeddedEthereumWalletAccount -> chainId
                is EmbeddedSolanaWalletAccount -> chainId
                else -> null
            },
        recoveryMethod = recoveryMethod(),
    )

/**
 * Builds the user's Ethereum wallets on the wallet service's providers.
 */
internal class EthereumWalletFactory(
    private val wallets: EmbeddedWalletService,
    private val signers: WalletSignerManager,
    private val constants: ConstantProvider,
) {
    // Ethereum wallets get the constants provider, while Solana wallets get the auth config
    // instead.
    fun walletFactory(request: SigningRequest): EthereumAccount = EthereumAccount(request, wallets.providers, signers, constants)
}

/**
 * Builds the user's Solana wallets on the wallet service's providers.
 */
internal class SolanaWalletFactory(
    private val wallets: EmbeddedWalletService,
    private val signers: WalletSignerManager,
) {
    /**
     * Each call builds a new wallet object; nothing is cached here.
     */
    fun walletFactory(request: SigningRequest, config: AuthConfig): SolanaWallet =
        SolanaWallet(request, wallets.providers, signers, config)
}

/**
 * A marker the object graph passes where a collaborator takes no settings of its own.
 */
class ConstantProvider(val kind: Int)
