/*
 * Router task that needs a signed-in user and runs one of three user operations chosen by its
 * operation code. It answers the handler once, with the refreshed user map, a signature or an
 * error. What argument holds depends on the operation: a byte array for signing, a list of
 * credential ids for passkey enrolment, and nothing read for a refresh.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Router tasks on the signed-in user: 0 refreshes the user, 2 signs an authorization payload
 * given as bytes, 14 enrolls passkeys as a second factor.
 */
class CoroutineTask(
    private val handler: MethodResult,
    private val argument: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val operation: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * This form leaves argument null, which suits operation 0 because it reads no argument.
     */
    constructor(handler: MethodResult, completion: Continuation<*>?, operation: Int) : this(handler, null, completion, operation)

    override suspend fun invoke(scope: CoroutineScope) {
        // The code is chosen before the user check so the catch below reports the same code. Every
        // operation other than 0 and 2 gets the passkey code.
        val errorCode =
            when (operation) {
                0 -> "REFRESH_USER_ERROR"
                2 -> "AUTHORIZATION_SIGNATURE_ERROR"
                else -> "MFA_PASSKEY_ERROR"
            }
        try {
            val user = SdkHolder.instance.authManager.getCurrentUser()
            if (user == null) {
                handler.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }
            // Codes other than 0, 2 and 14 match nothing here and send no reply.
            when (operation) {
                0 ->
                    user.refreshLinkedAccounts().fold(
                        onSuccess = { handler.sendSuccess(user.toMap()) },
                        onFailure = { handler.sendError(it.toCode() ?: errorCode, it.message, null) },
                    )
                2 ->
                    user.generateAuthorizationSignatureFromBytes(argument as ByteArray).fold(
                        onSuccess = { handler.sendSuccess(it) },
                        onFailure = { handler.sendError(it.toCode() ?: errorCode, it.message, null) },
                    )
                14 -> {
                    @Suppress("UNCHECKED_CAST")
                    val credentialIds = argument as List<String>
                    user.mfa.passkey.passkeyMfaEnroller.enrollPasskeyMfa(credentialIds).fold(
                        onSuccess = { handler.sendSuccess(user.toMap()) },
                        onFailure = { handler.sendError(it.toCode() ?: errorCode, it.message, null) },
                    )
                }
            }
        } catch (e: Exception) {
            handler.sendError(e.toCode() ?: errorCode, e.message, null)
        }
    }
}
