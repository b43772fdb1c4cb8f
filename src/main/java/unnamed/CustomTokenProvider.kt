/*
 * Handles the channel's `initialize` call and supplies the SDK's custom access tokens by asking
 * Dart for them. `invoke` checks the two ids and builds the init config, passing this object as
 * the credentials source. It then builds the SDK on the main thread, stores it in SdkHolder, and
 * answers the channel only after that. Token requests run the other way: `requestToken` suspends
 * until Dart's `getCustomAccessToken` replies, and it turns any error or missing handler into null
 * rather than a failure.
 */
package unnamed

import android.content.Context
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Starts the SDK when Dart calls `initialize` {appId, clientId, origin?, debugMode?}, and is the
 * SDK's source of custom access tokens: it asks Dart's `getCustomAccessToken` for each one.
 */
class CustomTokenProvider(
    private val context: Context,
    private val channel: PluginChannel,
    private val scope: CoroutineScope,
) : MethodRouterBase(listOf("initialize")), TokenProvider {

    override fun invoke(call: MethodCall, handler: MethodResult) {
        val appId = call.argument("appId") as String?
        val clientId = call.argument("clientId") as String?
        if (appId.isNullOrEmpty() || clientId.isNullOrEmpty()) {
            // A null or empty appId or clientId ends the call here with INVALID_ARGUMENT; nothing
            // is launched and SdkHolder is left as it was.
            handler.error("INVALID_ARGUMENT", "appId and clientId are required", null)
            return
        }
        // origin stays null when absent and debugMode falls back to false; AuthCredentials wraps
        // this provider, which is the TokenProvider the SDK is given.
        val config =
            AuthInitConfig(
                appId = appId,
                clientId = clientId,
                origin = call.argument("origin") as String?,
                debugMode = call.argument("debugMode") as Boolean? ?: false,
                credentials = AuthCredentials(this),
            )
        // The SDK's web view and main-thread scopes are made on the main thread.
        scope.launch(Dispatchers.Main) {
            try {
                // Success is sent only after the SDK object is built and stored, so Dart's awaited
                // initialize finishes with SdkHolder set; if the constructor throws, the
                // assignment never happens, the earlier instance stays and Dart gets
                // INITIALIZE_ERROR.
                SdkHolder.instance = AuthInitializer(context.applicationContext, config)
                handler.sendSuccess(null)
            } catch (e: Exception) {
                handler.sendError("INITIALIZE_ERROR", e.message, null)
            }
        }
    }

    override suspend fun getToken(): String? = ResumingLambda(1, this).invoke() as String?

    /** Asks Dart for a custom access token; null when Dart has none or no handler. Runs on Main. */
    suspend fun requestToken(): String? =
        suspendCancellableCoroutine { continuation ->
            channel.invokeMethod(
                "getCustomAccessToken",
                null,
                object : MethodResult {
                    // Dart's reply is taken as a string or null and resumes the suspended caller
                    // with it.
                    override fun success(result: Any?) = continuation.resume(result as String?)

                    // Errors and a missing handler both resume with null instead of throwing, so a
                    // caller sees no token rather than an exception.
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = continuation.resume(null)

                    override fun notImplemented() = continuation.resume(null)
                },
            )
        }
}
