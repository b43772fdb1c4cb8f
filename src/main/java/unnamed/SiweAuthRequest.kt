package unnamed

import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A signed Sign-In With Ethereum message. */
@Serializable
data class EthereumAuthBody(
    val message: String,
    val signature: String,
    @SerialName("chain_id") val chainId: String,
    @SerialName("wallet_address") val walletAddress: String,
    @SerialName("wallet_client_type") val walletClientType: String? = null,
    @SerialName("connector_type") val connectorType: String? = null,
)

/** A signed Sign-In With Solana message. */
@Serializable
data class SolanaAuthBody(
    val message: String,
    val signature: String,
    @SerialName("wallet_address") val walletAddress: String,
    @SerialName("wallet_client_type") val walletClientType: String? = null,
    @SerialName("connector_type") val connectorType: String? = null,
)

data class SiweAuthRequest(val body: EthereumAuthBody) : AuthRequest

data class SiwsAuthRequest(val body: SolanaAuthBody) : AuthRequest

/** The nonce a sign-in message must carry. */
@Serializable
data class NonceResponse(val nonce: String)

/** A point in time; its text is ISO-8601 (UTC), as sign-in messages carry it. */
class Timestamp(private val instant: Instant) {
    fun toEpochMilliseconds(): Long = instant.toEpochMilli()

    override fun toString(): String = instant.toString()
}
