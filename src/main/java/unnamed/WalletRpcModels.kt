/*
 * Wallet RPC bodies are built as one variant per method, each a serializable class whose serial
 * name is the method string. Writing goes through encodeWithMethod, which serializes the variant
 * with its own serializer and puts a "method" field beside its fields. Reading a reply goes the
 * other way: it picks the variant from "method" and decodes the rest. Dapp-side Ethereum
 * transactions are mapped to the API's snake_case shape with hex chain ids, and both custom
 * serializers work only with the Json format.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer

/**
 * A wallet RPC request, sent to `wallets/{id}/rpc` as its variant's fields plus "method", the
 * variant's serial name.
 */
@Serializable(with = WalletApiRpcRequestSerializer::class)
abstract class WalletApiRpcRequest

/** Writes a request with its variant's own serializer, found from its class, and its "method". */
object WalletApiRpcRequestSerializer : KSerializer<WalletApiRpcRequest> {
    /**
     * The output is an arbitrary JSON object, so the descriptor is JsonObject's rather than one
     * per variant.
     */
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun serialize(encoder: Encoder, value: WalletApiRpcRequest) = encodeWithMethod(encoder, value)

    // The client only sends requests; the backend is the one that reads them.
    override fun deserialize(decoder: Decoder): WalletApiRpcRequest =
        throw SerializationException("A wallet RPC request is only written, never read")
}

/** Writes [value] as the JSON object of its class's serializer plus "method", that serializer's serial name. */
@Suppress("UNCHECKED_CAST")
internal fun encodeWithMethod(encoder: Encoder, value: Any) {
    // Any non-JSON encoder fails this cast with a ClassCastException.
    val json = encoder as JsonEncoder
    // The serializer is looked up from the runtime class, so each variant's own @SerialName and
    // field names apply.
    val variant = serializer(value.javaClass) as KSerializer<Any>
    val fields = json.json.encodeToJsonElement(variant, value).jsonObject
    // The variant's fields come after "method" in the map, so a field also named method would
    // replace it. For example, an EthPersonalSignRequest becomes
    // {"method":"personal_sign","params":{"message":…,"encoding":"hex"}}.
    json.encodeJsonElement(JsonObject(mapOf("method" to JsonPrimitive(variant.descriptor.serialName)) + fields))
}

/** An Ethereum transaction as the wallet API takes it; quantities are hex strings. */
@Serializable
data class EthTransaction(
    val from: String? = null,
    val to: String? = null,
    val value: String? = null,
    val data: String? = null,
    val nonce: String? = null,
    @SerialName("chain_id") val chainId: String? = null,
    @SerialName("gas_limit") val gasLimit: String? = null,
    @SerialName("gas_price") val gasPrice: String? = null,
    @SerialName("max_fee_per_gas") val maxFeePerGas: String? = null,
    @SerialName("max_priority_fee_per_gas") val maxPriorityFeePerGas: String? = null,
    val type: Int? = null,
)

/** A transaction object as a dapp passes it to eth_signTransaction or eth_sendTransaction. */
@Serializable
data class EthereumTransactionJson(
    val from: String? = null,
    val to: String? = null,
    val value: String? = null,
    val data: String? = null,
    val nonce: String? = null,
    val chainId: ChainIdValue? = null,
    @JsonNames("gasLimit") val gas: String? = null,
    val gasPrice: String? = null,
    val maxFeePerGas: String? = null,
    val maxPriorityFeePerGas: String? = null,
    val type: String? = null,
)

/** A chain id given as a string or a number; [value] keeps its text. */
@Serializable(with = ChainIdValueSerializer::class)
data class ChainIdValue(val value: String)

/**
 * Reads the text of any JSON primitive, so 137 and "137" both give "137"; it always writes the
 * text back as a string.
 */
object ChainIdValueSerializer : KSerializer<ChainIdValue> {
    override val descriptor: SerialDescriptor = JsonPrimitive.serializer().descriptor

    override fun serialize(encoder: Encoder, value: ChainIdValue) = encoder.encodeString(value.value)

    override fun deserialize(decoder: Decoder): ChainIdValue =
        ChainIdValue(decoder.decodeSerializableValue(JsonPrimitive.serializer()).content)
}

/**
 * For example, a chainId of "137" or "0x89" parses to 137 either way and is sent as "0x89", and a
 * type of "0x2" or "2" becomes 2. Text that does not parse, including text with an uppercase "0X"
 * prefix, gives null, and the field is then null.
 */
object EthereumTransactionMapper {
    /** The dapp's transaction in the wallet API's field names; a decimal or hex chain id becomes hex. */
    fun map(tx: EthereumTransactionJson): EthTransaction =
        EthTransaction(
            from = tx.from,
            to = tx.to,
            value = tx.value,
            data = tx.data,
            nonce = tx.nonce,
            chainId = tx.chainId?.value?.let { parseChainId(it) }?.let { "0x" + it.toString(16) },
            gasLimit = tx.gas,
            gasPrice = tx.gasPrice,
            maxFeePerGas = tx.maxFeePerGas,
            maxPriorityFeePerGas = tx.maxPriorityFeePerGas,
            type = tx.type?.let { parseChainId(it)?.toInt() },
        )

    /** "0x89", "89" read as hex only with the prefix: "0x89" and "137" both give 137. */
    fun parseChainId(text: String): Long? =
        if (text.startsWith("0x")) text.substring(2).toLongOrNull(16) else text.toLongOrNull()
}

/**
 * Written as {"method":"secp256k1_sign","params":{"hash":…}}, with the params going through their
 * record serializer.
 */
@Serializable
@SerialName("secp256k1_sign")
data class EthSignRequest(
    @Serializable(with = WalletApiEthereumSecp256k1SignRpcParamsSerializer::class)
    val params: WalletApiEthereumSecp256k1SignRpcParams,
) : WalletApiRpcRequest()

/**
 * Written as {"method":"eth_signTransaction","params":{"transaction":{…}}}.
 */
@Serializable
@SerialName("eth_signTransaction")
data class EthSignTransactionRequest(
    @Serializable(with = WalletApiEthereumSignTransactionRpcParamsSerializer::class)
    val params: WalletApiEthereumSignTransactionRpcParams,
) : WalletApiRpcRequest()

/**
 * Nests the transaction under "transaction" inside the send request's params.
 */
@Serializable
data class TransactionWrapper(val transaction: EthTransaction)

/** A CAIP-2 chain id, e.g. "eip155:137". */
@Serializable
@JvmInline
value class EthereumChainId(val caip2: String)

/**
 * The Kotlin names differ from the wire: the JSON keys are "params" and "caip2", and the value
 * class writes the CAIP-2 id as a plain string, such as "caip2":"eip155:137".
 */
@Serializable
@SerialName("eth_sendTransaction")
data class EthSendTransactionRequest(
    @SerialName("params") val transaction: TransactionWrapper,
    @SerialName("caip2") val chainId: EthereumChainId,
) : WalletApiRpcRequest()

@Serializable
enum class MessageEncoding {
    /**
     * The wire values are "hex" and "utf-8".
     */
    @SerialName("hex") HEX,
    @SerialName("utf-8") UTF8,
}

@Serializable
data class EthereumPersonalSignParams(val message: String, val encoding: MessageEncoding)

/**
 * Written as {"method":"personal_sign","params":{"message":…,"encoding":"hex" or "utf-8"}}.
 */
@Serializable
@SerialName("personal_sign")
data class EthPersonalSignRequest(val params: EthereumPersonalSignParams) : WalletApiRpcRequest()

/** EIP-712 typed data; a dapp's "primaryType" is sent as "primary_type". */
@Serializable
data class TypedDataJson(
    val domain: JsonObject,
    val types: JsonObject,
    @SerialName("primary_type") @JsonNames("primaryType") val primaryType: String,
    val message: JsonObject,
)

/**
 * Nests the typed data under "typed_data"; inside it, primary_type is always written, even when
 * the field was read as primaryType.
 */
@Serializable
data class EthTypedDataParams(@SerialName("typed_data") val typedData: TypedDataJson)

/**
 * Written as {"method":"eth_signTypedData_v4","params":{"typed_data":{…}}}.
 */
@Serializable
@SerialName("eth_signTypedData_v4")
data class EthSignTypedDataRequest(val params: EthTypedDataParams) : WalletApiRpcRequest()

/** A serialized Solana transaction, base64-encoded. */
@Serializable
data class SolanaTransactionParams(val transaction: String, val encoding: String = "base64")

/**
 * Whether the default "base64" encoding appears in the params depends on the Json instance's
 * encodeDefaults setting, which kotlinx leaves off by default.
 */
@Serializable
@SerialName("signAndSendTransaction")
data class SolanaSignAndSendTransactionRequest(
    @SerialName("params") val transaction: SolanaTransactionParams,
    val caip2: String,
) : WalletApiRpcRequest()

/** A message to sign, base64-encoded. */
@Serializable
data class SolanaMessageParams(val message: String, val encoding: String = "base64")

/**
 * The same default-encoding rule applies as for the sign-and-send params; written as
 * {"method":"signMessage","params":{"message":…}}.
 */
@Serializable
@SerialName("signMessage")
data class SolanaSignMessageRequest(val params: SolanaMessageParams) : WalletApiRpcRequest()

/** The reply to a wallet RPC request; its "method" names the variant. */
@Serializable(with = WalletApiRpcResponseSerializer::class)
abstract class WalletApiRpcResponse {
    /**
     * Shared reply payloads; encoding, and hash in TransactionIdData, may be absent and are then
     * read as null.
     */
    @Serializable
    data class SignatureData(val signature: String, val encoding: String? = null)

    @Serializable
    data class SignedTransactionData(@SerialName("signed_transaction") val signedTransaction: String, val encoding: String? = null)

    @Serializable
    data class TransactionIdData(@SerialName("transaction_id") val transactionId: String, val hash: String? = null)

    /**
     * Each variant below keeps its reply's "data" object, and its serial name is the method string
     * that the reply serializer dispatches on.
     */
    @Serializable
    @SerialName("secp256k1_sign")
    data class EthSecp256k1SignPayload(val data: SignatureData) : WalletApiRpcResponse()

    @Serializable
    @SerialName("eth_signTransaction")
    data class EthSignTransactionPayload(val data: SignedTransactionData) : WalletApiRpcResponse()

    @Serializable
    @SerialName("eth_sendTransaction")
    data class EthSendTransactionPayload(val data: TransactionIdData) : WalletApiRpcResponse()

    @Serializable
    @SerialName("personal_sign")
    data class EthereumPersonalSign(val data: SignatureData) : WalletApiRpcResponse()

    @Serializable
    @SerialName("eth_signTypedData_v4")
    data class EthSignTypedDataPayload(val data: SignatureData) : WalletApiRpcResponse()

    /**
     * The Java response DTO is read through its retyped serializer.
     */
    @Serializable
    @SerialName("signAndSendTransaction")
    data class SolanaSignAndSendTransactionPayload(
        @Serializable(with = SolanaSignAndSendResponseKSerializer::class) val data: SolanaSignAndSendResponse,
    ) : WalletApiRpcResponse()

    @Serializable
    @SerialName("signMessage")
    data class SolanaSignMessagePayload(val data: SignatureData) : WalletApiRpcResponse()

    @Serializable
    @SerialName("signTransaction")
    data class SolanaSignTransactionPayload(val data: SignedTransactionData) : WalletApiRpcResponse()
}

/** Reads a reply as the variant its "method" names, from the reply's other fields. */
object WalletApiRpcResponseSerializer : KSerializer<WalletApiRpcResponse> {
    /**
     * As for requests, the descriptor is JsonObject's.
     */
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    /**
     * Writing a reply produces the same shape that deserialize reads, method field included.
     */
    override fun serialize(encoder: Encoder, value: WalletApiRpcResponse) = encodeWithMethod(encoder, value)

    override fun deserialize(decoder: Decoder): WalletApiRpcResponse {
        // Only Json decoders work; any other decoder fails this cast.
        val input = decoder as JsonDecoder
        // The reply must be a JSON object, or jsonObject throws.
        val reply = input.decodeJsonElement().jsonObject
        // A missing or null "method" gives null and reaches the else branch, which fails with
        // "Unknown wallet RPC reply method: null".
        val variant: KSerializer<out WalletApiRpcResponse> =
            when (val method = reply["method"]?.jsonPrimitive?.contentOrNull) {
                "secp256k1_sign" -> WalletApiRpcResponse.EthSecp256k1SignPayload.serializer()
                "eth_signTransaction" -> WalletApiRpcResponse.EthSignTransactionPayload.serializer()
                "eth_sendTransaction" -> WalletApiRpcResponse.EthSendTransactionPayload.serializer()
                "personal_sign" -> WalletApiRpcResponse.EthereumPersonalSign.serializer()
                "eth_signTypedData_v4" -> WalletApiRpcResponse.EthSignTypedDataPayload.serializer()
                "signAndSendTransaction" -> WalletApiRpcResponse.SolanaSignAndSendTransactionPayload.serializer()
                "signMessage" -> WalletApiRpcResponse.SolanaSignMessagePayload.serializer()
                "signTransaction" -> WalletApiRpcResponse.SolanaSignTransactionPayload.serializer()
                else -> throw SerializationException("Unknown wallet RPC reply method: $method")
            }
        // "method" is removed first so that the variant's serializer sees only its own fields. For
        // example, {"method":"signMessage","data":{"signature":…}} decodes to
        // SolanaSignMessagePayload from {"data":{"signature":…}}.
        return input.json.decodeFromJsonElement(variant, JsonObject(reply - "method"))
    }
}
