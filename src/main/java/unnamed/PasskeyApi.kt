/*
 * Each routed request builds its JSON body on every read from its fields, encoding the credential
 * or assertion with webAuthnJson, and names the route and auth method that AuthApiClient.login
 * uses. PasskeyFields is the API's snake_case form of a linked passkey, which
 * PasskeyAccountSerializer turns into PasskeyAccount and back.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// WebAuthn options and credentials as JSON, in the shape the platform credential service takes
// and gives back (PublicKeyCredentialCreationOptions / RequestOptions, PublicKeyCredential), and
// the passkey requests of the auth API.

fun <T> Json.encode(serializer: SerializationStrategy<T>, value: T): String = encodeToString(serializer, value)

/**
 * Lets an ApiOutcome become a Result inside call chains; the mapping itself is OutcomeMapper's.
 */
fun <T> ApiOutcome<T>.toResult(): Result<T> = OutcomeMapper.toResult(this)

/**
 * Both fields are nullable with null defaults, so either may be left out of the JSON.
 */
@Serializable
data class RelyingPartyEntity(val id: String? = null, val name: String? = null)

@Serializable
data class UserEntity(val id: String, val name: String, val displayName: String)

/**
 * Type defaults to "public-key" and, with webAuthnJson's encodeDefaults, is written out even when
 * left at its default.
 */
@Serializable
data class CredentialParameter(val type: String = "public-key", val alg: Int)

/**
 * A null transports list is left out of webAuthnJson output.
 */
@Serializable
data class CredentialDescriptor(val type: String = "public-key", val id: String, val transports: List<String>? = null)

/**
 * Every field is nullable with a null default, so an empty selection encodes as {} under
 * webAuthnJson.
 */
@Serializable
data class AuthenticatorSelection(
    val authenticatorAttachment: String? = null,
    val residentKey: String? = null,
    val requireResidentKey: Boolean? = null,
    val userVerification: String? = null,
)

/** What a new credential is made for: relying party, user and challenge. */
@Serializable
data class CredentialOptions(
    val rp: RelyingPartyEntity,
    val user: UserEntity,
    val challenge: String,
    val pubKeyCredParams: List<CredentialParameter> = listOf(CredentialParameter(alg = -7)),
    val timeout: Long? = null,
    val excludeCredentials: List<CredentialDescriptor> = emptyList(),
    val authenticatorSelection: AuthenticatorSelection? = null,
    val attestation: String? = null,
)

/** What an assertion is asked for: the challenge to sign and the relying party. */
@Serializable
data class AssertionOptions(
    val challenge: String,
    val rpId: String? = null,
    val timeout: Long? = null,
    val allowCredentials: List<CredentialDescriptor> = emptyList(),
    val userVerification: String? = null,
)

/**
 * Optional fields default to null and are left out of webAuthnJson output; clientDataJSON and
 * attestationObject must be present when decoding.
 */
@Serializable
data class AttestationData(
    val clientDataJSON: String,
    val attestationObject: String,
    val transports: List<String>? = null,
    val authenticatorData: String? = null,
    val publicKey: String? = null,
    val publicKeyAlgorithm: Int? = null,
)

/** A newly made credential (registration response); fields are base64url. */
@Serializable
data class PasskeyCredential(
    val id: String,
    val rawId: String,
    val type: String = "public-key",
    val response: AttestationData,
    val authenticatorAttachment: String? = null,
    val clientExtensionResults: JsonObject = JsonObject(emptyMap()),
)

/**
 * Only userHandle may be absent; clientDataJSON, authenticatorData and signature are required.
 */
@Serializable
data class AssertionData(
    val clientDataJSON: String,
    val authenticatorData: String,
    val signature: String,
    val userHandle: String? = null,
)

/** A signed assertion (authentication response); fields are base64url. */
@Serializable
data class AssertionResponse(
    val id: String,
    val rawId: String,
    val type: String = "public-key",
    val response: AssertionData,
    val authenticatorAttachment: String? = null,
    val clientExtensionResults: JsonObject = JsonObject(emptyMap()),
)

/** A login the API takes on its own route; AuthApiClient.login sends [body] to [route]. */
interface RoutedAuthRequest : AuthRequest {
    // The path under which the request is posted, like passkeys/authenticate.
    val route: String
    val body: JsonObject
    val method: AuthMethod
}

/**
 * encodeDefaults writes type "public-key" and an empty clientExtensionResults even when left at
 * their defaults; explicitNulls false omits null optionals instead of writing null.
 */
private val webAuthnJson = Json { encodeDefaults = true; explicitNulls = false }

/** Passkey login: the assertion over the challenge that passkeys/authenticate/init gave. */
data class PasskeyLoginRequest(val assertionResponse: AssertionResponse, val challenge: String, val domain: String) : RoutedAuthRequest {
    /**
     * The challenge is sent back alongside the signed assertion, with domain as relying_party.
     */
    override val route: String get() = "passkeys/authenticate"
    override val method: AuthMethod get() = AuthMethod.PASSKEY
    override val body: JsonObject
        get() = buildJsonObject {
            put("relying_party", domain)
            put("challenge", challenge)
            put("authenticator_response", webAuthnJson.encodeToJsonElement(AssertionResponse.serializer(), assertionResponse))
        }
}

/** Passkey signup: the new credential made for passkeys/register/init's options. */
data class PasskeyRegisterRequest(val credential: PasskeyCredential, val relyingParty: String) : RoutedAuthRequest {
    /**
     * Carries no challenge field, only the relying party and the credential, whose clientDataJSON
     * holds the challenge.
     */
    override val route: String get() = "passkeys/register"
    override val method: AuthMethod get() = AuthMethod.PASSKEY
    override val body: JsonObject
        get() = buildJsonObject {
            put("relying_party", relyingParty)
            put("authenticator_response", webAuthnJson.encodeToJsonElement(PasskeyCredential.serializer(), credential))
        }
}

/** The signed-in user's first embedded wallet, which an unlink that removes MFA names. */
internal val AuthSession.walletId: String?
    get() = user.linkedAccounts.firstNotNullOfOrNull { it.walletId() }

/** A passkey linked to the user, as the API lists it among the linked accounts. */
@Serializable
@SerialName("passkey")
class PasskeyFields(
    @SerialName("credential_id") val credentialId: String,
    @SerialName("authenticator_name") val authenticatorName: String? = null,
    @SerialName("created_with_browser") val createdWithBrowser: String? = null,
    @SerialName("created_with_os") val createdWithOs: String? = null,
    @SerialName("created_with_device") val createdWithDevice: String? = null,
    @SerialName("public_key") val publicKey: String? = null,
    @SerialName("enrolled_in_mfa") val enrolledInMfa: Boolean = false,
    @SerialName("verified_at") val verifiedAt: Int? = null,
    @SerialName("first_verified_at") val firstVerifiedAt: Int? = null,
    @SerialName("latest_verified_at") val latestVerifiedAt: Int? = null,
)

/**
 * The first function maps an account to fields and the second maps fields to an account, in the
 * same argument order. Only credential_id is required in the JSON, and a missing enrolled_in_mfa
 * reads as false.
 */
object PasskeyAccountSerializer : FieldsSerializer<PasskeyAccount, PasskeyFields>(
    PasskeyFields.serializer(),
    {
        PasskeyFields(
            it.credentialId, it.authenticatorName, it.createdWithBrowser, it.createdWithOs, it.createdWithDevice,
            it.publicKey, it.enrolledInMfa, it.verifiedAt, it.firstVerifiedAt, it.latestVerifiedAt,
        )
    },
    {
        PasskeyAccount(
            it.credentialId, it.authenticatorName, it.createdWithBrowser, it.createdWithOs, it.createdWithDevice,
            it.publicKey, it.enrolledInMfa, it.verifiedAt, it.firstVerifiedAt, it.latestVerifiedAt,
        )
    },
)
