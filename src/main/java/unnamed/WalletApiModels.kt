package unnamed

import io.ktor.resources.Resource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** The user's server wallets; a POST here creates one. */
@Serializable
@Resource("wallets")
object JsonConfig

/** One server wallet by its id. */
@Serializable
@Resource("wallets/{id}")
class WalletResource(val id: String)

/** Body of a wallet creation: the chain the new wallet lives on ("ethereum" or "solana"). */
@Serializable
data class WalletRequest(@SerialName("chain_type") val chainType: String)

/**
 * One signer allowed to act on a wallet: the signer's id (its key quorum) and the metadata it was
 * added with.
 */
@Serializable
data class SignerInput(
    val signer: String,
    val metadata: JsonElement? = null,
)

/** Body of a wallet update: the wallet's whole signer list after the change. */
@Serializable
data class UpdateRequest(val signers: List<SignerInput>)

/** A server wallet as the wallet API returns it. */
@Serializable
data class WalletApiResponse(
    val id: String,
    val address: String,
    @SerialName("chain_type") val chainType: String,
    val signers: List<SignerInput>? = null,
)

/**
 * The request an authorization signature covers: the exact URL, method, signed headers and body
 * of one wallet API call.
 */
@Serializable
data class HttpRequest<T>(
    val version: Int,
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val body: T?,
)
