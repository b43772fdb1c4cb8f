/*
 * Sends one request message to a webview page, suspends until its reply arrives, then turns the
 * raw JSON reply into a success or error result. Before posting, a one-slot channel is registered
 * in the bridge's pending callbacks under the request id, and that entry is removed whether or not
 * a reply comes. The variant number picks the serializer for successful replies. Any decoding
 * failure becomes a fixed "response_not_deserializable" error instead of an exception.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.jsonObject

class PostMessageCoroutine(
  private val bridge: WebViewManager,
  private val request: IframeRequest<*>,
  private val message: String,
  private val variant: Int,
) {

  suspend fun postMessageAndParse(): IframeResponse {
    // The webview reply for this request is delivered through the channel registered under its id
    val callbackChannel = Channel<String>(1)
    // Registering before posting means a reply that arrives right after postToPage still finds its
    // channel.
    bridge.pendingCallbacks.put(request.id, callbackChannel)
    val response = try {
      // Only the post runs on the main dispatcher; receive below suspends without holding it.
      withContext(Dispatchers.Main) {
        bridge.postToPage(message)
      }
      callbackChannel.receive()
    } finally {
      // A reply that never came (timeout) leaves no entry behind.
      bridge.pendingCallbacks.remove(request.id)
    }

    bridge.logDebug("Received webview result! $response")

    try {
      // Replies with an "error" member are decoded as error responses
      if (bridge.json.parseToJsonElement(response).jsonObject["error"] != null) {
        val result = bridge.json.decodeFromString(ErrorResponse.Companion.serializer(), response)
        bridge.logError("Error received in post message! $result")
        return IframeError(result.error.code, result.error.message)
      } else {
        // A failed cast to ResponseEnvelope is also caught below and reported as not
        // deserializable.
        val result = bridge.json.decodeFromString(envelopeSerializer(), response) as ResponseEnvelope
        bridge.logInfo("Success received in post message! $result")
        return IframeSuccess(result)
      }
    } catch (exp: Exception) {
      bridge.logError(
        "We don't support the response type structure in the received message! Message: $response" + ".\nError: " + exp.message
      )
      return IframeError(
        "response_not_deserializable",
        "The iFrame response couldn't be deserialized"
      )
    }
  }

  /**
   * Variants 2, 5, 7, 8 and 9 share EmptyResponse, and 0, 3 and 4 share CreatedWalletResponse; any
   * other number, including negatives, falls to TypedPayload.
   */
  private fun envelopeSerializer(): KSerializer<*> = when (variant) {
    0 -> CreatedWalletResponse.serializer()
    1 -> ConnectedResponse.serializer()
    2 -> EmptyResponse.serializer()
    3 -> CreatedWalletResponse.serializer()
    4 -> CreatedWalletResponse.serializer()
    5 -> EmptyResponse.serializer()
    6 -> TypedResponse.Companion.serializer(SignedMessagePayload.serializer())
    7 -> EmptyResponse.serializer()
    8 -> EmptyResponse.serializer()
    9 -> EmptyResponse.serializer()
    else -> TypedResponse.Companion.serializer(TypedPayload.Companion.serializer())
  }
}
