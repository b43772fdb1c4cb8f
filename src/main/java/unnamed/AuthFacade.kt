/*
 * Turns a payload into an authorization signature for the current session. The string form is
 * reduced to its UTF-8 bytes. The byte form runs inside the session manager's action, using that
 * action's access token. It gets the signing key through the MFA verifier and then signs locally
 * with the JDK's EC key and signature classes. Failures to fetch the key and failures to sign both
 * come back as a failed Result and are logged rather than thrown.
 */
package unnamed

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64

/**
 * Makes authorization signatures: ECDSA P-256 with SHA-256 over the given bytes, DER-encoded and
 * base64, with the user's authorization key. The key is fetched for the current session; when the
 * backend first wants MFA, [mfaManager] asks the user and the fetch is tried again.
 */
internal class AuthFacade(
    val signerKeyStore: SignerKeyStore,
    private val authManager: AuthSessionManager,
    private val mfaManager: MfaVerifier,
    val logger: Logger,
) : MessageChannel {
    /** Signs [payload], e.g. a canonical request envelope, as its UTF-8 bytes. */
    override suspend fun sign(payload: String): Result<String> = sign(payload.toByteArray(Charsets.UTF_8))

    /**
     * runWithMfa is untyped here, so its answer is cast back to a Result of the signer key. The
     * second lambda marks a failure as the MFA-required case by reading the ApiException's error
     * code.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun sign(payload: ByteArray): Result<String> =
        authManager.sendAction { accessToken ->
            val key = mfaManager.runWithMfa(
                { mfaToken -> signerKeyStore.getSignerKey(accessToken, mfaToken) },
                { result -> ((result as Result<*>).exceptionOrNull() as? ApiException)?.errorResponse?.errorCode == MFA_REQUIRED },
                { error -> Result.failure<SignerKeyStore.SignerKey>(error) },
            ) as Result<SignerKeyStore.SignerKey>
            // Both branches yield a Result<String>, and sendAction hands that back as the method's
            // result.
            key.fold(
                onSuccess = { signerKey ->
                    runCatching {
                        // The key text is base64 of a PKCS#8 structure. A malformed string makes
                        // decode or generatePrivate throw, and runCatching turns that into a
                        // failure.
                        val privateKey = KeyFactory.getInstance("EC")
                            .generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(signerKey.privateKey)))
                        val signature = Signature.getInstance("SHA256withECDSA")
                        signature.initSign(privateKey)
                        signature.update(payload)
                        Base64.getEncoder().encodeToString(signature.sign())
                    }.onSuccess { logger.verbose("Authorization signature created") }
                        .onFailure { logger.error("Authorization signature failed - ${it.message}") }
                },
                onFailure = { error ->
                    logger.error("Failed to get the authorization key - ${error.message}")
                    Result.failure(error)
                },
            )
        }

    private companion object {
        /** The error code with which the backend asks for MFA before handing out the key. */
        const val MFA_REQUIRED = "mfa_verification_required"
    }
}
