/*
 * Turns one iframe request into a suspend function from an MFA token to an IframeResponse. On each
 * call it first checks that the web view is ready, unless the request is itself a Ready request.
 * It then encodes the request with a payload serializer picked by variant, syncs the MFA token for
 * most request kinds, and posts the message and parses the reply within the timeout. Readiness
 * failures, encoding failures and timeouts come back as IframeError values rather than being
 * thrown.
 */
package unnamed

import kotlin.time.Duration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

class IframeRequestLambda(
    private val request: IframeRequest<*>,
    private val bridge: WebViewManager,
    private val timeout: Duration,
    private val variant: Int,
) : suspend (String) -> IframeResponse {
    override suspend operator fun invoke(mfaToken: String): IframeResponse {
        val iFrameRequestKind = request.kind
        if (iFrameRequestKind != RequestKind.Ready) {
            // Any failure from ensureWebViewReady is reported as ready_request_timed_out, whatever
            // its cause.
            val ensureWebViewReadyResult = bridge.ensureWebViewReady()
            val throwable = ensureWebViewReadyResult.exceptionOrNull()
            if (throwable != null) {
                bridge.logError("Webview ready state failure while performing $iFrameRequestKind request.")
                return IframeError(
                    "ready_request_timed_out",
                    "The privy ready request timed out."
                )
            }
        }

        // payloadSerializer returns KSerializer<*>, so this cast is needed. If variant does not
        // match the request's payload type, encoding can throw, and the catch below handles it.
        @Suppress("UNCHECKED_CAST")
        val message: String? = try {
            bridge.json.encodeToString(
                IframeRequest.serializer(payloadSerializer()) as KSerializer<IframeRequest<*>>,
                request
            )
        } catch (e: Exception) {
            val errorMessage = "Error encoding iframe request: $e"
            bridge.logError(errorMessage)
            // Null lets the check below log a second message and return request_not_serializable.
            null
        }
        if (message == null) {
            bridge.logError("Couldn't serialize iframe request for $iFrameRequestKind request.")
            return IframeError(
                "request_not_serializable",
                "The privy IFrame request type is not serializable."
            )
        }
        // MFA and ready requests are sent without syncing the MFA token first
        if (iFrameRequestKind != RequestKind.SetMfaToken && iFrameRequestKind != RequestKind.ClearMfa && iFrameRequestKind != RequestKind.Ready) {
            bridge.syncMfaTokenToIframe(mfaToken)
        }
        // The timeout is returned as request_timed_out; a cancelled caller's cancellation
        // propagates.
        return try {
            withTimeout(timeout) {
                // The request is sent already encoded, so it is not serialized again here.
                PostMessageCoroutine(bridge, request, message, variant).postMessageAndParse()
            }
        } catch (e: TimeoutCancellationException) {
            IframeError(
                "request_timed_out",
                "The privy IFrame request timed out."
            )
        }
    }

    // Serializer of the request payload type, chosen per call site
    private fun payloadSerializer(): KSerializer<*> {
        // Values outside 0 to 9 fall back to RpcRequestParams, the same serializer as variant 6.
        return when (variant) {
            // The variant must match the payload type of the request, for example 2 for a
            // SetMfaTokenParams payload.
            0 -> CreateAdditionalParams.serializer()
            1 -> ConnectParams.serializer()
            2 -> SetMfaTokenParams.serializer()
            3 -> CreateEthereumWalletParams.serializer()
            4 -> CreateSolanaWalletParams.serializer()
            5 -> DelegateWalletsParams.serializer()
            6 -> RpcRequestParams.serializer()
            // This payload is a nullable string, so a null payload still encodes.
            7 -> String.serializer().nullable
            8 -> RecoverParams.serializer()
            9 -> ClearMfaRequest.serializer()
            else -> RpcRequestParams.serializer()
        }
    }
}
