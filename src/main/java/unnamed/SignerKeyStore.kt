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
 * pair, opened here, and reused until it expires or is dropped ([refresh], [clear]).
 */
class SignerKeyStore internal constructor(private val apiClient: AuthHeaderInjector) {
    /** [privateKey] is the PKCS#8 P-256 key, base64; [expiresAt] in epoch seconds. */
    class SignerKey(val privateKey: String, val expiresAt: Long)

    private val lock = Mutex()

    private var cached: SignerKey? = null

    suspend fun getSignerKey(accessToken: String, mfaToken: String?): Result<SignerKey> =
        lock.withLock {
            cached?.takeIf { it.expiresAt > System.currentTimeMillis() / 1000 }?.let { return@withLock Result.success(it) }
            if (apiClient.sessionProvider.currentState() is ConnectedState) return@withLock Result.failure(NetworkUnavailable)
            runCatching {
                val session = HpkeSession()
                val response = apiClient.signer.client.post(UserSignerResource()) {
                    apiClient.applyAuthHeaders(this, AuthRequestMethod(accessToken))
                    setBody(AuthorizationKeyRequest(session.encodedPublicKey, mfaToken = mfaToken?.ifEmpty { null }))
                }.body<AuthorizationKeyResponse>()
                val sealed = response.encryptedKey
                SignerKey(session.decrypt(sealed.ciphertext, sealed.encapsulatedKey), response.expiresAt)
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
