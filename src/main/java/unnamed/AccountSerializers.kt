/*
 * Serializes linked accounts and second factors through small @Serializable field classes, one per
 * kind, which hold the wire names and defaults apart from the SDK types. Each FieldsSerializer
 * object maps an SDK value to its field class before encoding and maps it back after decoding.
 * Because it reuses the field class's descriptor, the @SerialName on each field class is the type
 * name the polymorphic Json matches.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes [T] through the @Serializable class [F] that holds its wire fields. [F]'s serial
 * name is the "type" by which the main Json tells linked accounts and second factors apart.
 */
open class FieldsSerializer<T, F>(
    private val fields: KSerializer<F>,
    private val toFields: (T) -> F,
    private val fromFields: (F) -> T,
) : KSerializer<T> {
    /**
     * Borrowing the field class's descriptor makes its serial name and element names the ones the
     * format sees, e.g. email for EmailAccount.
     */
    override val descriptor: SerialDescriptor
        get() = fields.descriptor

    /**
     * Encoding builds the field object and writes it with the field class's generated serializer;
     * no property of T is written directly.
     */
    override fun serialize(encoder: Encoder, value: T) = encoder.encodeSerializableValue(fields, toFields(value))

    /**
     * Decoding reads the whole field object first, so a missing required field fails there, before
     * fromFields runs.
     */
    override fun deserialize(decoder: Decoder): T = fromFields(decoder.decodeSerializableValue(fields))
}

@Serializable
@SerialName("email")
class EmailFields(val address: String)

/**
 * EmailAccount's emailAddress travels under the key address.
 */
object EmailAccountSerializer : FieldsSerializer<EmailAccount, EmailFields>(
    EmailFields.serializer(), { EmailFields(it.emailAddress) }, { EmailAccount(it.address) })

@Serializable
@SerialName("phone")
class PhoneFields(@SerialName("phone_number") val phoneNumber: String)

/**
 * SMS sign-in accounts are written with type phone and key phone_number.
 */
object SmsAccountSerializer : FieldsSerializer<SmsAccount, PhoneFields>(
    PhoneFields.serializer(), { PhoneFields(it.phoneNumber) }, { SmsAccount(it.phoneNumber) })

/**
 * Only custom_user_id is required; both verified_at times default to null when the body omits
 * them.
 */
@Serializable
@SerialName("custom_auth")
class CustomAuthFields(
    @SerialName("custom_user_id") val customUserId: String,
    @SerialName("first_verified_at") val firstVerifiedAt: Int? = null,
    @SerialName("latest_verified_at") val latestVerifiedAt: Int? = null,
)

object CustomAuthSerializer : FieldsSerializer<CustomAuth, CustomAuthFields>(
    CustomAuthFields.serializer(),
    { CustomAuthFields(it.customUserId, it.firstVerifiedAt, it.latestVerifiedAt) },
    { CustomAuth(it.customUserId, it.firstVerifiedAt, it.latestVerifiedAt) })

/**
 * Only subject is required, so an account without email or name decodes with nulls.
 */
@Serializable
@SerialName("google_oauth")
class GoogleFields(
    val subject: String,
    val email: String? = null,
    val name: String? = null,
    @SerialName("first_verified_at") val firstVerifiedAt: Int? = null,
    @SerialName("latest_verified_at") val latestVerifiedAt: Int? = null,
)

object GoogleOAuthAccountSerializer : FieldsSerializer<GoogleOAuthAccount, GoogleFields>(
    GoogleFields.serializer(),
    { GoogleFields(it.subject, it.email, it.name, it.firstVerifiedAt, it.latestVerifiedAt) },
    { GoogleOAuthAccount(it.subject, it.email, it.name, it.firstVerifiedAt, it.latestVerifiedAt) })

@Serializable
@SerialName("discord_oauth")
class DiscordFields(
    val subject: String,
    val username: String? = null,
    val email: String? = null,
    @SerialName("first_verified_at") val firstVerifiedAt: Int? = null,
    @SerialName("latest_verified_at") val latestVerifiedAt: Int? = null,
)

object DiscordOAuthAccountSerializer : FieldsSerializer<DiscordOAuthAccount, DiscordFields>(
    DiscordFields.serializer(),
    { DiscordFields(it.subject, it.username, it.email, it.firstVerifiedAt, it.latestVerifiedAt) },
    { DiscordOAuthAccount(it.subject, it.username, it.email, it.firstVerifiedAt, it.latestVerifiedAt) })

/**
 * address and hd_wallet_index are required; imported defaults to false when absent.
 */
@Serializable
@SerialName("ethereum_wallet")
class EthereumWalletFields(
    val id: String? = null,
    val address: String,
    @SerialName("chain_id") val chainId: String? = null,
    @SerialName("recovery_method") val recoveryMethod: String? = null,
    @SerialName("hd_wallet_index") val hdWalletIndex: Int,
    val imported: Boolean = false,
)

/**
 * The SDK constructor takes hdWalletIndex first while the field class lists it after
 * recovery_method, so changing either order means updating these lambdas.
 */
object EmbeddedEthereumWalletAccountSerializer : FieldsSerializer<EmbeddedEthereumWalletAccount, EthereumWalletFields>(
    EthereumWalletFields.serializer(),
    { EthereumWalletFields(it.id, it.address, it.chainId, it.recoveryMethod, it.hdWalletIndex, it.imported) },
    { EmbeddedEthereumWalletAccount(it.hdWalletIndex, it.id, it.address, it.chainId, it.recoveryMethod, it.imported) })

/**
 * Same fields as the Ethereum wallet under type solana_wallet, so the type alone picks the chain's
 * class.
 */
@Serializable
@SerialName("solana_wallet")
class SolanaWalletFields(
    val id: String? = null,
    val address: String,
    @SerialName("chain_id") val chainId: String? = null,
    @SerialName("recovery_method") val recoveryMethod: String? = null,
    @SerialName("hd_wallet_index") val hdWalletIndex: Int,
    val imported: Boolean = false,
)

object EmbeddedSolanaWalletAccountSerializer : FieldsSerializer<EmbeddedSolanaWalletAccount, SolanaWalletFields>(
    SolanaWalletFields.serializer(),
    { SolanaWalletFields(it.id, it.address, it.chainId, it.recoveryMethod, it.hdWalletIndex, it.imported) },
    { EmbeddedSolanaWalletAccount(it.hdWalletIndex, it.id, it.address, it.chainId, it.recoveryMethod, it.imported) })

/**
 * address and chain_type are the only required fields.
 */
@Serializable
@SerialName("external_wallet")
class ExternalWalletFields(
    val address: String,
    @SerialName("chain_type") val chainType: ChainType,
    @SerialName("chain_id") val chainId: String? = null,
    @SerialName("wallet_client_type") val walletClientType: String? = null,
    @SerialName("recovery_method") val recoveryMethod: String? = null,
    @SerialName("first_verified_at") val firstVerifiedAt: Int? = null,
    @SerialName("latest_verified_at") val latestVerifiedAt: Int? = null,
)

/**
 * Field class and SDK type share one argument order, so both lambdas pass the fields straight
 * through.
 */
object ExternalWalletAccountSerializer : FieldsSerializer<ExternalWalletAccount, ExternalWalletFields>(
    ExternalWalletFields.serializer(),
    { ExternalWalletFields(it.address, it.chainType, it.chainId, it.walletClientType, it.recoveryMethod, it.firstVerifiedAt, it.latestVerifiedAt) },
    { ExternalWalletAccount(it.address, it.chainType, it.chainId, it.walletClientType, it.recoveryMethod, it.firstVerifiedAt, it.latestVerifiedAt) })

/** A linked account of a type this client does not know; decoded instead of failing. */
@Serializable
class FallbackLinkedAccount : LinkedAccountBase

/**
 * The SMS second factor has type sms, distinct from the phone linked account, and the second
 * factors take verified_at as a required Long, while the account times above are optional Ints.
 */
@Serializable
@SerialName("sms")
class SmsMfaFields(@SerialName("verified_at") val verifiedAt: Long)

object SmsMfaMarkerSerializer : FieldsSerializer<SmsMfaMarker, SmsMfaFields>(
    SmsMfaFields.serializer(), { SmsMfaFields(it.verifiedAt) }, { SmsMfaMarker(it.verifiedAt) })

@Serializable
@SerialName("totp")
class TotpMfaFields(@SerialName("verified_at") val verifiedAt: Long)

object TotpVerificationSerializer : FieldsSerializer<TotpVerification, TotpMfaFields>(
    TotpMfaFields.serializer(), { TotpMfaFields(it.verifiedAt) }, { TotpVerification(it.verifiedAt) })

@Serializable
@SerialName("passkey")
class PasskeyMfaFields(@SerialName("verified_at") val verifiedAt: Long)

object PasskeyRecordSerializer : FieldsSerializer<PasskeyRecord, PasskeyMfaFields>(
    PasskeyMfaFields.serializer(), { PasskeyMfaFields(it.verifiedAt) }, { PasskeyRecord(it.verifiedAt) })

/** A second factor of a kind this client does not know; decoded instead of failing. */
@Serializable
class FallbackMfaMethod : MfaMethod
