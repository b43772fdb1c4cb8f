package unnamed

import kotlinx.serialization.Serializable

/**
 * One embedded wallet as its signers need it: the backend's wallet [id] (null where none is
 * known), [address], chain family, HD index and, for Ethereum, the chain id and RPC URL to use.
 */
@Serializable
data class SigningRequest(
    val id: String?,
    val address: String,
    val chainType: ChainType,
    val index: Int = 0,
    val chainId: String? = null,
    val rpcUrl: String? = null,
    val publicKey: String? = null,
    val label: String? = null,
    val name: String? = null,
    val recoveryMethod: String? = null,
)

/** An embedded wallet the app holds: Ethereum ([EthereumAccount]) or Solana ([SolanaWallet]). */
interface Wallet {
    val id: String?
    val address: String

    /** How the wallet's key is recovered; [WalletType.of] tells on-device from server-side by it. */
    val recoveryMethod: String?
}

/** Where a wallet's key lives: in the wallet page on the device, or in the server enclave. */
enum class WalletType {
    OnDevice,
    TEE,
    ;

    companion object {
        /** The recovery method the backend gives wallets whose key is kept server-side. */
        const val TEE_RECOVERY_METHOD = "tee"

        @JvmStatic
        fun of(recoveryMethod: String?): WalletType = if (recoveryMethod == TEE_RECOVERY_METHOD) TEE else OnDevice
    }
}

/** Whether a wallet's key is unlocked in the wallet page; [publicKey] is its address. */
sealed class WalletConnection {
    object Disconnected : WalletConnection()

    data class Connected(val publicKey: String) : WalletConnection()
}

/** A connected wallet with the access token it was connected for. */
data class ConnectedWalletInfo(val token: String, val address: String)

/**
 * The entropy further wallets are derived from: the primary wallet's address as the entropy id of
 * either chain, and [entropyIdVerifier], the verifier naming the primary's chain.
 */
data class WalletGroupInfo(val ethereumEntropyId: String, val solanaEntropyId: String, val entropyIdVerifier: String)

/** Creates embedded wallets; each call returns the new wallet's address. */
interface WalletCreator {
    suspend fun createEthereumWallet(accessToken: String, existingAddress: String?): Result<String>

    suspend fun createAdditionalEthereumWallet(accessToken: String, walletIndex: Int, groupInfo: WalletGroupInfo): Result<String>

    suspend fun createSolanaWallet(accessToken: String, existingAddress: String?): Result<String>

    suspend fun createAdditionalSolanaWallet(accessToken: String, walletIndex: Int, groupInfo: WalletGroupInfo): Result<String>
}

/**
 * Creates wallets through [creator]; a further wallet only when [allowAdditional] was asked for.
 */
class WalletCreationService(private val creator: WalletCreator) {
    suspend fun createEthereumWallet(accessToken: String, existingAddress: String?): Result<String> =
        creator.createEthereumWallet(accessToken, existingAddress)

    suspend fun createSolanaWallet(accessToken: String, existingAddress: String?): Result<String> =
        creator.createSolanaWallet(accessToken, existingAddress)

    suspend fun createAdditionalEthereumWallet(
        allowAdditional: Boolean,
        accessToken: String,
        walletIndex: Int,
        groupInfo: WalletGroupInfo,
    ): Result<String> =
        if (!allowAdditional) {
            Result.failure(WalletError("User already has an embedded Ethereum wallet.", false))
        } else {
            creator.createAdditionalEthereumWallet(accessToken, walletIndex, groupInfo)
        }

    suspend fun createAdditionalSolanaWallet(
        allowAdditional: Boolean,
        accessToken: String,
        walletIndex: Int,
        groupInfo: WalletGroupInfo,
    ): Result<String> =
        if (!allowAdditional) {
            Result.failure(WalletError("User already has an embedded Solana wallet.", false))
        } else {
            creator.createAdditionalSolanaWallet(accessToken, walletIndex, groupInfo)
        }
}

/** A wallet request the wallet page refused; the message is the page's. */
class WalletApiRequestError(message: String) : Exception(message)
