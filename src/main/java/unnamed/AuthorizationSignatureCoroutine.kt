/*
 * Router task that checks for a signed-in user, parses the body text into a JSON tree and has the
 * user sign the request built from it. It answers the handler exactly once, with the signature or
 * an error.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * generateAuthorizationSignature: signs the canonical form of one wallet API request
 * {version, url, method, headers, body} with the user's authorization key.
 */
class AuthorizationSignatureCoroutine(
    private val handler: MethodResult,
    private val body: String,
    private val version: Int,
    private val url: String,
    private val method: String,
    private val headers: Map<String, String>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Fallback code used when an error maps to no code of its own.
        val errorCode = "AUTHORIZATION_SIGNATURE_ERROR"
        try {
            val user = SdkHolder.instance.authManager.getCurrentUser()
            // Without a user the task ends early with its own error code and makes no signing
            // attempt.
            if (user == null) {
                handler.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }
            // The body must be valid JSON. A parse error is thrown here and reported through the
            // catch below.
            val request = HttpRequest(version, url, method, headers, Json.parseToJsonElement(body))
            user.generateAuthorizationSignature(request, HttpRequest.serializer(JsonElement.serializer())).fold(
                onSuccess = { handler.sendSuccess(it) },
                onFailure = { handler.sendError(it.toCode() ?: errorCode, it.message, null) },
            )
        } catch (e: Exception) {
            handler.sendError(e.toCode() ?: errorCode, e.message, null)
        }
    }
}
