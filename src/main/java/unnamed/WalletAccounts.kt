/*
 * Extension helpers read common wallet fields off linked accounts by checking the concrete account
 * type, and give null, zero or false for types that lack a field. The list helpers filter and pick
 * wallets by chain. primaryEntropyWallet chooses the index-0, non-imported embedded wallet, and
 * its address then becomes the entropy record. WalletUtils builds the page and delegation payloads
 * from a wallet plus that primary wallet.
 */
package unnamed

/** The wallet's key in connection caches: its backend id, or its address when it has none. */
fun LinkedAccountBase.id(): String = walletId() ?: address() ?: ""

/**
 * Only embedded wallets carry a backend id; external wallets and other linked accounts give null,
 * so id() falls back to their address.
 */
fun LinkedAccountBase.walletId(): String? =
    when (this) {
        is EmbeddedEthereumWalletAccount -> this.id
        is EmbeddedSolanaWalletAccount -> this.id
        else -> null
    }

/**
 * Unlike walletId, external wallets also report an address here; any other account type gives
 * null.
 */
fun LinkedAccountBase.address(): String? =
    when (this) {
        is EmbeddedEthereumWalletAccount -> this.address
        is EmbeddedSolanaWalletAccount -> this.address
        is ExternalWalletAccount -> this.address
        else -> null
    }

/** The chain family of an embedded wallet; null for other accounts. */
fun LinkedAccountBase.embeddedChainType(): ChainType? =
    when (this) {
        is EmbeddedEthereumWalletAccount -> ChainType.Ethereum
        is EmbeddedSolanaWalletAccount -> ChainType.Solana
        else -> null
    }

/**
 * Non-embedded accounts report index 0; primaryEntropyWallet filters to embedded wallets before
 * testing the index, so they never match there.
 */
fun LinkedAccountBase.hdIndex(): Int =
    when (this) {
        is EmbeddedEthereumWalletAccount -> this.hdWalletIndex
        is EmbeddedSolanaWalletAccount -> this.hdWalletIndex
        else -> 0
    }

fun LinkedAccountBase.recoveryMethod(): String? =
    when (this) {
        is EmbeddedEthereumWalletAccount -> this.recoveryMethod
        is EmbeddedSolanaWalletAccount -> this.recoveryMethod
        is ExternalWalletAccount -> this.recoveryMethod
        else -> null
    }

/**
 * Non-embedded accounts count as not imported.
 */
fun LinkedAccountBase.isImported(): Boolean =
    when (this) {
        is EmbeddedEthereumWalletAccount -> this.imported
        is EmbeddedSolanaWalletAccount -> this.imported
        else -> false
    }

/** The embedded Ethereum wallets, in the order the user lists them. */
fun List<LinkedAccountBase>.ethereumEmbeddedWallets(): List<LinkedAccountBase> =
    filter { it.embeddedChainType() == ChainType.Ethereum }

/**
 * Keeps list order, like ethereumEmbeddedWallets.
 */
fun List<LinkedAccountBase>.solanaEmbeddedWallets(): List<LinkedAccountBase> =
    filter { it.embeddedChainType() == ChainType.Solana }

/** Any Ethereum wallet of the user, embedded or external. */
fun List<LinkedAccountBase>.ethereumWalletOrNull(): LinkedAccountBase? =
    firstOrNull { it.embeddedChainType() == ChainType.Ethereum || (it is ExternalWalletAccount && it.chainType == ChainType.Ethereum) }

/**
 * Takes the first match in list order; an embedded or an external Solana wallet qualifies,
 * whichever comes first.
 */
fun List<LinkedAccountBase>.solanaWalletOrNull(): LinkedAccountBase? =
    firstOrNull { it.embeddedChainType() == ChainType.Solana || (it is ExternalWalletAccount && it.chainType == ChainType.Solana) }

/**
 * The wallet further wallets take their entropy from: the first created (index 0, not imported)
 * embedded wallet, Ethereum before Solana.
 */
fun List<LinkedAccountBase>.primaryEntropyWallet(): LinkedAccountBase? =
    ethereumEmbeddedWallets().firstOrNull { it.hdIndex() == 0 && !it.isImported() }
        ?: solanaEmbeddedWallets().firstOrNull { it.hdIndex() == 0 && !it.isImported() }

/** The entropy of this (primary) wallet: its address, verified by its chain's address. */
fun LinkedAccountBase.entropyId(): WalletGroupInfo {
    val address = address() ?: ""
    // Any chain other than Solana, including none, uses the Ethereum verifier; an embedded Solana
    // wallet, for example, gets solana-address-verifier.
    val verifier = if (embeddedChainType() == ChainType.Solana) "solana-address-verifier" else "ethereum-address-verifier"
    // The address fills both of the first two fields of the group info.
    return WalletGroupInfo(address, address, verifier)
}

/** What the wallet page needs to know about linked wallets. */
object WalletUtils {
    /**
     * The wallet type comes from the recovery method alone, so two wallets with the same method
     * get the same type.
     */
    @JvmStatic
    fun walletType(wallet: LinkedAccountBase): WalletType = WalletType.of(wallet.recoveryMethod())

    /** The user's primary embedded wallet, the one connecting unlocks the entropy of. */
    @JvmStatic
    fun embeddedWallet(accounts: List<LinkedAccountBase>): LinkedAccountBase? = accounts.primaryEntropyWallet()

    /**
     * [wallet] as the page finds its key: recovered by its recovery method from the entropy of
     * [primary] (the primary's address is the recovery data).
     */
    @JvmStatic
    fun walletInfo(wallet: LinkedAccountBase, primary: LinkedAccountBase): WalletInfoPayload =
        WalletInfoPayload(
            address = wallet.address() ?: "",
            chainType = wallet.embeddedChainType() ?: ChainType.Ethereum,
            walletIndex = wallet.hdIndex(),
            imported = wallet.isImported(),
            recovery = RecoveryInfo(wallet.recoveryMethod() ?: "automatic", primary.address()),
        )

    /** [wallet] for DelegateWallets; a wallet of unknown chain takes [primary]'s chain. */
    @JvmStatic
    fun toDelegationWallet(wallet: LinkedAccountBase, primary: LinkedAccountBase): DelegationWallet =
        DelegationWallet(
            address = wallet.address() ?: "",
            chainType = wallet.embeddedChainType() ?: primary.embeddedChainType() ?: ChainType.Ethereum,
            imported = wallet.isImported(),
            index = wallet.hdIndex(),
        )
}

/** A linked wallet as DelegateWallets names it to the page. */
data class DelegationWallet(val address: String, val chainType: ChainType, val imported: Boolean, val index: Int)
