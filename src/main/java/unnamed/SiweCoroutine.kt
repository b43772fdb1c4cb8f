package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Runs a Sign-In With Ethereum link (variant 0) or login (variant 1) and reports the outcome to
 * [callback]; the Ethereum twin of SiwsWalletCoroutine.
 */
internal class SiweCoroutine(
    private val message: String,
    private val signature: String,
    private val params: EthereumSignInParams,
    private val options: RequestOptions,
    private val callback: MethodResult,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val errorCode = if (variant == 0) "SIWE_LINK_ERROR" else "SIWE_LOGIN_ERROR"
        try {
            val factory = SdkHolder.instance.siwe
            val result =
                if (variant == 0) {
                    factory.connectEthereum(message, signature, params, options)
                } else {
                    factory.sendEthereumRequest(message, signature, params, options)
                }
            result.fold(
                onSuccess = { user -> sendSuccess(callback, user.signInAs()) },
                onFailure = { error -> sendError(callback, errorCode, error.message, null) },
            )
        } catch (e: Exception) {
            sendError(callback, errorCode, e.message, null)
        }
    }
}
