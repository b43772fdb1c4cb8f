/*
 * Hand-written kotlinx serializers map the wallet API's Java DTOs to and from JSON by position.
 * Each object lists field names with their serializers, a factory rebuilds the DTO from the values
 * read plus a bit mask of which fields were present, and an extractor gives the values back for
 * writing. Small companion classes expose each serializer through a serializer() call, and two
 * objects retype Java serializer singletons for Kotlin use. EncryptedAuthorizationKey checks the
 * mask itself and refuses construction when any of its three fields is missing.
 */
package unnamed

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Serializer of a Java wallet API DTO: [fields] name its JSON fields in order with their
 * serializers; [create] gets the bit mask of the fields read (bit i for field i) and their values,
 * and [values] gives a value's fields in the same order.
 */
open class RecordSerializer<T>(
    serialName: String,
    private val fields: List<Pair<String, KSerializer<*>>>,
    private val create: (Int, Array<Any?>) -> T,
    private val values: (T) -> List<Any?>,
) : KSerializer<T> {
    /**
     * Element i of the descriptor is field i, so decoded element indexes map straight into fields.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor(serialName) { fields.forEach { (name, serializer) -> element(name, serializer.descriptor) } }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: T) =
        encoder.encodeStructure(descriptor) {
            // The value at position i is written with the serializer and name of field i, so
            // values must list the fields in exactly the order of fields.
            values(value).forEachIndexed { i, field ->
                encodeSerializableElement(descriptor, i, fields[i].second as KSerializer<Any?>, field)
            }
        }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): T =
        decoder.decodeStructure(descriptor) {
            // Slots of fields absent from the input stay null; the mask, not the null, tells an
            // absent field from a present one.
            val read = arrayOfNulls<Any?>(fields.size)
            var seen = 0
            while (true) {
                val index = decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) break
                // An index outside fields is refused rather than written past the array.
                if (index !in fields.indices) throw SerializationException("$index is an unknown field index")
                read[index] = decodeSerializableElement(descriptor, index, fields[index].second as KSerializer<Any?>)
                // Each field read sets its bit: for the Solana params, reading only transaction
                // gives 1 and reading both gives 3. Index 31 is the last bit an Int mask holds.
                seen = seen or (1 shl index)
            }
            // The factory receives both the mask and the values, which leaves required-field
            // checks to the DTO it builds.
            create(seen, read)
        }
}

object WalletApiEthereumSecp256k1SignRpcParamsSerializer : RecordSerializer<WalletApiEthereumSecp256k1SignRpcParams>(
    "WalletApiEthereumSecp256k1SignRpcParams",
    listOf("hash" to String.serializer()),
    { seen, v -> WalletApiEthereumSecp256k1SignRpcParams(v[0] as String?, seen) },
    { listOf(it.hash) },
)

/**
 * Gives the Java DTO a serializer() lookup that returns the shared serializer object.
 */
class WalletApiEthereumSecp256k1SignRpcParamsCompanion {
    fun serializer(): KSerializer<WalletApiEthereumSecp256k1SignRpcParams> = WalletApiEthereumSecp256k1SignRpcParamsSerializer
}

object WalletApiEthereumSignTransactionRpcParamsSerializer : RecordSerializer<WalletApiEthereumSignTransactionRpcParams>(
    "WalletApiEthereumSignTransactionRpcParams",
    listOf("transaction" to EthTransaction.serializer()),
    { seen, v -> WalletApiEthereumSignTransactionRpcParams(seen, v[0] as EthTransaction?) },
    { listOf(it.transaction) },
) {
    // Exposes the object itself as a plain static field for Java callers.
    @JvmField
    val Instance = this
}

class WalletApiEthereumSignTransactionRpcParamsCompanion {
    fun serializer(): KSerializer<WalletApiEthereumSignTransactionRpcParams> = WalletApiEthereumSignTransactionRpcParamsSerializer
}

object WalletApiSolanaSignTransactionRpcParamsSerializer : RecordSerializer<WalletApiSolanaSignTransactionRpcParams>(
    "WalletApiSolanaSignTransactionRpcParams",
    listOf("transaction" to String.serializer(), "encoding" to String.serializer()),
    { seen, v -> WalletApiSolanaSignTransactionRpcParams(seen, v[0] as String?, v[1] as String?) },
    { listOf(it.transaction, it.encoding) },
)

class WalletApiSolanaSignTransactionRpcParamsCompanion {
    fun serializer(): KSerializer<WalletApiSolanaSignTransactionRpcParams> = WalletApiSolanaSignTransactionRpcParamsSerializer
}

object UserSignerSignResponseDataSerializer : RecordSerializer<UserSignerSignResponseData>(
    "UserSignerSignResponseData",
    listOf("signature" to ByteArraySerializer()),
    { seen, v -> UserSignerSignResponseData(seen, v[0] as ByteArray?) },
    { listOf(it.signature) },
)

class UserSignerSignResponseDataCompanion {
    fun serializer(): KSerializer<UserSignerSignResponseData> = UserSignerSignResponseDataSerializer
}

/** [SolanaSignAndSendResponseSerializer] typed for Kotlin callers. */
@Suppress("UNCHECKED_CAST")
object SolanaSignAndSendResponseKSerializer :
    KSerializer<SolanaSignAndSendResponse> by (SolanaSignAndSendResponseSerializer.INSTANCE as KSerializer<SolanaSignAndSendResponse>)

class SolanaSignAndSendResponseCompanion {
    fun serializer(): KSerializer<SolanaSignAndSendResponse> = SolanaSignAndSendResponseKSerializer
}

/**
 * The user's authorization key sealed with HPKE to the client's key pair: [encapsulatedKey] is the
 * sender's P-256 point and [ciphertext] the sealed key with its tag, both Base58.
 */
class EncryptedAuthorizationKey(
    seen: Int,
    @JvmField val encryptionType: String?,
    @JvmField val encapsulatedKey: String?,
    @JvmField val ciphertext: String?,
) {
    init {
        // All three low bits must be set: a mask of 5, with one field absent, gives 5 and 7 = 5,
        // not 7, so a missing-field exception is thrown.
        @OptIn(InternalSerializationApi::class)
        if (seen and 7 != 7) throwMissingFieldException(seen, 7, EncryptedAuthorizationKeySerializer.INSTANCE.descriptor)
    }
}

/** [EncryptedAuthorizationKeySerializer] typed for Kotlin callers. */
@Suppress("UNCHECKED_CAST")
object EncryptedAuthorizationKeyKSerializer :
    KSerializer<EncryptedAuthorizationKey> by (EncryptedAuthorizationKeySerializer.INSTANCE as KSerializer<EncryptedAuthorizationKey>)

/**
 * The request's params are written under "params" with the Solana params record serializer; the
 * serial name matches the method string that the reply serializer dispatches on.
 */
object SolanaSignTransactionSerializer : RecordSerializer<SolanaSignTransaction>(
    "signTransaction",
    listOf("params" to WalletApiSolanaSignTransactionRpcParamsSerializer),
    { seen, v -> SolanaSignTransaction(seen, v[0] as WalletApiSolanaSignTransactionRpcParams?) },
    { listOf(it.solanaParams) },
)

class SolanaSignTransactionCompanion {
    fun serializer(): KSerializer<SolanaSignTransaction> = SolanaSignTransactionSerializer
}
