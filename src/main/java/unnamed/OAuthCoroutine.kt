/*
 * Runs one OAuth call through the started SDK's oauth object and answers Dart once, with the user
 * map on success or an error with a code. The operation number picks both the call and the
 * fallback error code, and anything other than 0 or 1 unlinks.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * OAuth router tasks: 0 links and 1 logs in with [provider] through the browser, returning to
 * the app's URL scheme ([argument]); 2 unlinks the provider account whose subject is [argument].
 */
class OAuthCoroutine(
    private val provider: OAuthProvider,
    private val argument: String,
    private val handler: MethodResult,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val operation: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Picked before the try so both failure paths below can fall back to it when the error
        // carries no code of its own.
        val errorCode =
            when (operation) {
                0 -> "OAUTH_LINK_ERROR"
                1 -> "OAUTH_LOGIN_ERROR"
                else -> "OAUTH_UNLINK_ERROR"
            }
        try {
            val oauth = SdkHolder.instance.oauth
            val result =
                when (operation) {
                    0 -> oauth.link(provider, argument)
                    1 -> oauth.login(provider, argument)
                    else -> oauth.unlink(provider, argument)
                }
            result.fold(
                onSuccess = { handler.sendSuccess(it.toMap()) },
                onFailure = { handler.sendError(it.toCode() ?: errorCode, it.message, null) },
            )
        } catch (e: Exception) {
            handler.sendError(e.toCode() ?: errorCode, e.message, null)
        }
    }
}
