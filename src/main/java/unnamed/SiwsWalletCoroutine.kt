/*
 * Calls the SIWS factory on the shared SDK instance and turns its Result, or a thrown exception,
 * into a callback reply. Because the class implements suspend (CoroutineScope) -> Unit, it can be
 * passed straight to a coroutine builder.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Runs a Sign-In With Solana link (variant 0) or login (variant 1) and reports the outcome to [callback].
 */
internal class SiwsWalletCoroutine(
    private val variant: Int,
    private val message: String,
    private val signature: String,
    private val params: SolanaSignInParams,
    private val options: RequestOptions,
    private val callback: MethodResult,
) : suspend (CoroutineScope) -> Unit {
    /** The router's shape. */
    constructor(
        message: String,
        signature: String,
        params: SolanaSignInParams,
        options: RequestOptions,
        callback: MethodResult,
        completion: Continuation<*>?,
        variant: Int,
    ) : this(variant, message, signature, params, options, callback)

    /**
     * Lets the object run as a coroutine block, with the scope unused.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // The code is chosen before the try so that a failed Result and a thrown exception report
        // under the same variant-specific code.
        val errorCode = if (variant == 0) "SIWS_LINK_ERROR" else "SIWS_LOGIN_ERROR"
        try {
            val initializer = SdkHolder.instance
            val factory = initializer.siws
            val result = if (variant == 0) {
                factory.connectSolana(message, signature, params, options)
            } else {
                factory.sendSolanaRequest(message, signature, params, options)
            }

            // On success the user is converted with signInAs; on failure only the message is sent,
            // with null as the last argument.
            result.fold(
                onSuccess = { user ->
                    sendSuccess(callback, user.signInAs())
                },
                onFailure = { error ->
                    sendError(callback, errorCode, error.message, null)
                },
            )
        } catch (e: Exception) {
            // Covers failures outside the Result, such as reading SdkHolder.instance or the
            // factory call throwing.
            sendError(callback, errorCode, e.message, null)
        }
    }
}
