/*
 * Defines the JSON messages exchanged with the wallet page and the results they turn into. A
 * request is an IframeRequest whose kind serializes to its wire name and whose data is one of the
 * params classes. Success replies decode into ResponseEnvelope classes, each with an optional id
 * and its payload under data. Failures decode into ErrorResponse and become IframeError.
 * IframeResponseHandlers says which error codes call for MFA and what a failed verification
 * becomes. toJsonElement turns untyped channel arguments into JSON for RPC params.
 */
package unnamed

import java.util.Base64
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * One message to the wallet page: a lower-case UUID [id] that the page's reply carries back, the
 * [kind] of request and its [data].
 */
@Serializable
data class IframeRequest<T>(
    val id: String,
    val kind: RequestKind,
    val data: T,
)

/**
 * The requests the wallet page serves, in the order of the event types ProviderFactory's enum
 * serializer lists; the wire names are those names less their vendor prefix.
 */
@Serializable
enum class RequestKind {
    /**
     * SerialName fixes the wire string apart from the constant's name, so a constant can be
     * renamed while its string stays what the page expects.
     */
    @SerialName("iframe:ready") Ready,
    @SerialName("wallet:create") CreateEthereumWallet,
    @SerialName("solana-wallet:create") CreateSolanaWallet,
    @SerialName("wallets:add") CreateAdditional,
    @SerialName("wallets:connect") Connect,
    @SerialName("wallets:recover") Recover,
    @SerialName("wallets:rpc") Rpc,
    @SerialName("user-signer:sign") UserSignerSign,
    @SerialName("mfa:set-token") SetMfaToken,
    @SerialName("mfa:clear") ClearMfa,
    @SerialName("delegated-actions:consent") DelegateWallets,
}

/**
 * What one page request came to: [IframeSuccess] holds the decoded reply envelope,
 * [IframeError] the page's (or the native side's) error code and message.
 */
sealed class IframeResponse

/**
 * value is typed Any, so the envelope's class is not checked at compile time.
 */
data class IframeSuccess(val value: Any) : IframeResponse()

/**
 * Also produced with no page reply at all, as DEFAULT does with the code mfa_verification_failed.
 */
data class IframeError(val code: String, val message: String) : IframeResponse()

/** The error reply of the page: `{"id", "error": {"code", "message"}}`. */
@Serializable
data class ErrorResponse(val id: String? = null, val error: ErrorDetail) {
    /**
     * Nested so that the code and message decode from the reply's inner error object; both are
     * required.
     */
    @Serializable
    data class ErrorDetail(val code: String, val message: String)
}

/** Marks the decoded success replies of the page. */
interface ResponseEnvelope

/**
 * Turns a failed MFA verification into the result the request would have had; the request is
 * not sent again.
 */
object IframeResponseHandlers {
    /**
     * A throwable with a null message still yields readable text, because the fixed fallback
     * message replaces it.
     */
    @JvmField
    val DEFAULT: (Throwable) -> IframeResponse = {
        IframeError("mfa_verification_failed", it.message ?: "MFA verification failed.")
    }

    /** Page error codes that mean the request needs a fresh MFA verification. */
    @JvmField
    val retryableCodes: Set<String> = setOf("mfa_required", "mfa_token_invalid")
}

// ---- Request payloads ----

/** CreateAdditional: a further wallet at [walletIndex] from the entropy of [entropyId]. */
@Serializable
data class CreateAdditionalParams(
    val walletIndex: Int,
    val accessToken: String,
    val entropyId: String,
    val chainType: String,
    val entropyIdVerifier: String,
)

/** Connect: the wallet to unlock on this device. */
@Serializable
data class ConnectParams(val accessToken: String, val wallet: WalletInfoPayload)

/** The wallet as the page needs it to find or recover its key. */
@Serializable
data class WalletInfoPayload(
    val address: String,
    val chainType: ChainType,
    val walletIndex: Int,
    val imported: Boolean,
    val recovery: RecoveryInfo,
)

/**
 * method is required; data is optional and defaults to null.
 */
@Serializable
data class RecoveryInfo(val method: String, val data: String? = null)

/** SetMfaToken. */
@Serializable
data class SetMfaTokenParams(val accessToken: String, val mfaToken: String)

/** CreateEthereumWallet. */
@Serializable
data class CreateEthereumWalletParams(val accessToken: String, val existingAddress: String? = null)

/** CreateSolanaWallet. */
@Serializable
data class CreateSolanaWalletParams(val accessToken: String, val existingAddress: String? = null)

/** DelegateWallets: consent to server-side signing for the primary wallet and its siblings. */
@Serializable
data class DelegateWalletsParams(
    val accessToken: String,
    val primary: PrimaryWalletInfo,
    val wallets: List<DelegatedWalletInfo>,
)

/**
 * Unlike DelegatedWalletInfo, it has no index but carries imported.
 */
@Serializable
data class PrimaryWalletInfo(val address: String, val chainType: ChainType, val imported: Boolean)

/**
 * One further wallet, given by its index, address and chain.
 */
@Serializable
data class DelegatedWalletInfo(val index: Int, val address: String, val chainType: ChainType)

/** Rpc: a wallet call for [address]; [request] says which. */
@Serializable
data class RpcRequestParams(
    val address: String,
    val wallet: SigningRequest,
    val request: WalletRpcBody,
)

/**
 * Sealed and serializable, so each subclass's SerialName (signMessage or rpc) is written as the
 * class discriminator, which the default Json configuration names type, next to its fields.
 */
@Serializable
sealed class WalletRpcBody

/** Sign the raw [params] message bytes with the wallet's key. */
@Serializable
@SerialName("signMessage")
data class SignMessagePayload(val params: SignMessageParams) : WalletRpcBody()

/** The message to sign, base64. */
@Serializable
data class SignMessageParams(val message: String) {
    /**
     * Lets callers pass raw bytes, encoded with the standard padded alphabet: bytes 1, 2, 3 become
     * AQID.
     */
    constructor(bytes: ByteArray) : this(Base64.getEncoder().encodeToString(bytes))
}

/** A JSON-RPC call the wallet answers itself ([method] and [params] as the app gave them). */
@Serializable
@SerialName("rpc")
data class RpcPayload(val method: String, val params: JsonArray) : WalletRpcBody() {
    /**
     * Converts each untyped argument with toJsonElement, so a list such as ["a", 1] becomes a JSON
     * array of a string and a number.
     */
    constructor(method: String, params: List<*>) : this(method, JsonArray(params.map(::toJsonElement)))
}

/** ClearMfa. */
@Serializable
data class ClearMfaRequest(val accessToken: String? = null)

/** Channel values (strings, numbers, booleans, lists, maps, null) as JSON. */
fun toJsonElement(value: Any?): JsonElement =
    when (value) {
        /**
         * Branch order decides the result: JsonElement values pass through unchanged, map keys
         * become strings via toString, iterables and arrays recurse, and anything else becomes its
         * toString as a JSON string; for example, mapOf(1 to true) becomes {"1":true}.
         */
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJsonElement(it.value) })
        is Iterable<*> -> JsonArray(value.map(::toJsonElement))
        is Array<*> -> JsonArray(value.map(::toJsonElement))
        else -> JsonPrimitive(value.toString())
    }

// ---- Reply envelopes (the page answers `{"id", "kind", "data"}`) ----

/** Connect: the unlocked wallet's public key (its address). */
@Serializable
data class ConnectedResponse(val id: String? = null, @SerialName("data") val payload: ConnectedPayload) : ResponseEnvelope

/**
 * publicKey is required, so a connect reply without it fails to decode.
 */
@Serializable
data class ConnectedPayload(val publicKey: String)

/** The replies that only say the request succeeded. */
@Serializable
data class EmptyResponse(val id: String? = null) : ResponseEnvelope

/** The creation replies: the new wallet's account. */
@Serializable
data class CreatedWalletResponse(val id: String? = null, @SerialName("data") val account: CreatedAccount) : ResponseEnvelope

/**
 * address is required; chainType and walletIndex may be missing from the reply and then decode as
 * null.
 */
@Serializable
data class CreatedAccount(val address: String, val chainType: ChainType? = null, val walletIndex: Int? = null)

/** An Rpc reply; [payload] is the reply's data. */
@Serializable
data class TypedResponse<T>(val id: String? = null, @SerialName("data") val payload: T) : ResponseEnvelope

/** signMessage: the signature, Base58. */
@Serializable
data class SignedMessagePayload(val result: SignatureResult)

@Serializable
data class SignatureResult(val signature: String)

/** A JSON-RPC call the wallet answered: its method and result. */
@Serializable
data class TypedPayload(val result: RpcValue)

/**
 * value holds any JSON the wallet returned, or null when the reply leaves it out, so the result
 * keeps whatever shape the call produced.
 */
@Serializable
data class RpcValue(val method: String, val value: JsonElement? = null)

/** Recover: the wallet's recovery method and data. */
@Serializable
data class RecoverParams(val accessToken: String, val recoveryMethod: String, val recoveryData: String? = null)
