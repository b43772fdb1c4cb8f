/*
 * Runs as a suspend function object: invoke picks the Ethereum or Solana builder by variant and
 * casts params to that chain's input type, and each builder asks the shared SdkHolder instance for
 * the message. On success the handler gets the message; a failed Result and a thrown exception
 * both send one error with that chain's code and the error message.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Generates Sign In With Ethereum (SIWE) and Sign In With Solana (SIWS) messages
 * and reports the result to the given handler.
 */
class WalletMessageGenerator(
    private val params: Any,
    private val handler: MethodResult,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {
    /** Variant 1 builds the Ethereum message, 2 the Solana one. */
    override suspend fun invoke(scope: CoroutineScope) {
        // Any variant other than 1, not only 2, takes the Solana branch.
        if (variant == 1) {
            buildEthereumMessage(params as EthereumSignInParams, handler)
        } else {
            buildSolanaMessage(params as SolanaSignInParams, handler)
        }
    }

    suspend fun buildEthereumMessage(
        siweModel: EthereumSignInParams,
        result: MethodResult
    ) {
        // The try catches exceptions thrown by the SDK call, while fold handles failures it
        // returns, so both end in the same sendError.
        try {
            SdkHolder.instance.siwe.buildEthereumMessage(siweModel)
                .fold(
                    onSuccess = {
                        result.sendSuccess(it)
                    },
                    onFailure = { error ->
                        result.sendError("SIWE_GENERATE_MESSAGE_ERROR", error.message, null)
                    }
                )
        } catch (error: Exception) {
            result.sendError("SIWE_GENERATE_MESSAGE_ERROR", error.message, null)
        }
    }

    suspend fun buildSolanaMessage(
        siwsModel: SolanaSignInParams,
        result: MethodResult
    ) {
        // Thrown and returned failures both send SIWS_GENERATE_MESSAGE_ERROR, as on the Ethereum
        // path.
        try {
            // This message comes from siws, not siwe.
            SdkHolder.instance.siws.buildSolanaMessage(siwsModel)
                .fold(
                    onSuccess = {
                        result.sendSuccess(it)
                    },
                    onFailure = { error ->
                        result.sendError("SIWS_GENERATE_MESSAGE_ERROR", error.message, null)
                    }
                )
        } catch (error: Exception) {
            result.sendError("SIWS_GENERATE_MESSAGE_ERROR", error.message, null)
        }
    }
}
