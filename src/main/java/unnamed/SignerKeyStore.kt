package unnamed

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.resources.Resource
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.bouncycastle.crypto.hpke.HPKE
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory

/** Hands out the user's authorization key; the MFA token is sent when the user has one. */
@Serializable
@Resource("user_signers/authenticate")
class UserSignerResource

@Serializable
data class AuthorizationKeyRequest(
    @SerialName("recipient_public_key") val recipientPublicKey: String,
    @SerialName("encryption_type") val encryptionType: String = "HPKE",
    @SerialName("mfa_token") val mfaToken: String? = null,
)

@Serializable
data class AuthorizationKeyResponse(
    @SerialName("encrypted_authorization_key")
    @Serializable(with = EncryptedAuthorizationKeyKSerializer::class)
    val encryptedKey: EncryptedAuthorizationKey,
    @SerialName("expires_at") val expiresAt: Long,
)

/**
 * Keeps the signed-in user's authorization key: fetched from the API sealed to a fresh HPKE key
 * pair (the receiver HpkeSession stands for), opened here, and reused until it expires or is dropped ([refresh], [clear]).
 */
open class SignerKeyStore internal constructor(private val apiClient: AuthHeaderInjector) {
    /** [privateKey] is the PKCS#8 P-256 key, base64; [expiresAt] in epoch seconds. */
    class SignerKey(val privateKey: String, val expiresAt: Long)

    private val lock = Mutex()

    private var cached: SignerKey? = null

    suspend fun getSignerKey(accessToken: String, mfaToken: String?): Result<SignerKey> =
        lock.withLock {
            cached?.takeIf { it.expiresAt > System.currentTimeMillis() / 1000 }?.let { return@withLock Result.success(it) }
            if (apiClient.sessionProvider.currentState() is SessionState.NotReady) return@withLock Result.failure(NetworkUnavailable)
            runCatching {
                // A fresh receiver key pair for each fetch: DHKEM(P-256, HKDF-SHA256), HKDF-SHA256
                // and ChaCha20-Poly1305 in base mode. Its public half goes out as Base58 DER
                // SubjectPublicKeyInfo (explicit curve parameters).
                val hpke = HPKE(HPKE.mode_base, HPKE.kem_P256_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_CHACHA20_POLY1305)
                val keyPair = hpke.generatePrivateKey()
                val publicKey = Base58Codec.encode(SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(keyPair.public).getEncoded("DER"))
                val response = apiClient.httpHolder.client.post(UserSignerResource()) {
                    apiClient.applyAuthHeaders(this, BearerToken(accessToken))
                    setBody(AuthorizationKeyRequest(publicKey, mfaToken = mfaToken?.ifEmpty { null }))
                }.body<AuthorizationKeyResponse>()
                val sealed = response.encryptedKey
                // Empty info and AAD, no PSK: the plaintext is the key's PKCS#8 form, base64.
                val key = hpke.open(
                    Base58Codec.decode(sealed.encapsulatedKey!!), keyPair, ByteArray(0), ByteArray(0),
                    Base58Codec.decode(sealed.ciphertext!!), null, null, null,
                )
                SignerKey(String(key, Charsets.UTF_8), response.expiresAt)
            }.recoverCatching { error ->
                // An error status becomes an ApiException carrying the backend's error body.
                if (error !is ResponseException) throw error
                val payload = runCatching { error.response.body<AuthPayload?>() }.getOrNull()
                throw ApiException(error.response.status.value, payload, payload?.message ?: "Something went wrong", error)
            }.onSuccess { cached = it }
        }

    /** Drops the key, so the next signature fetches one for the current session and MFA state. */
    suspend fun refresh() = lock.withLock { cached = null }

    /** Forgets the key at sign-out. */
    fun clear() {
        cached = null
    }
}
