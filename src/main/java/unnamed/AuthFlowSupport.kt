/*
 * Glue for the auth flow's coroutine cases. Bytes written to a channel are flushed before it is
 * closed, key and signature bytes pass through one base64 codec pair, and JSON-RPC calls go out
 * over the API client's shared HTTP client.
 */
package unnamed

import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.WriterScope
import io.ktor.utils.io.close
import java.util.Base64
import kotlin.coroutines.CoroutineContext

// What AuthFlowCoroutine's cases name under other names.

/** Case 0 (ktor-io's writer): the channel the block writes to, in the writer's context. */
class ChannelWriterScope(override val channel: ByteWriteChannel, override val coroutineContext: CoroutineContext) : WriterScope

/** Flushes what was written, then closes the channel normally. */
fun ByteChannel.flushAndClose() {
    // Flushing first makes buffered bytes reach the reader before close marks the channel
    // finished.
    flush()
    close()
}

/** java.util.Base64 as case 1 uses it for the PKCS#8 key and the DER signature. */
internal object TextCodecs {
    class Codec(val encoder: Base64.Encoder, val decoder: Base64.Decoder)

    /**
     * A single standard base64 encoder and decoder pair serves both directions, so keys and
     * signatures use the same alphabet.
     */
    val keyCodec = Codec(Base64.getEncoder(), Base64.getDecoder())

    fun decode(codec: Codec, text: String): ByteArray = codec.decoder.decode(text)

    fun encode(codec: Codec, bytes: ByteArray): String = codec.encoder.encodeToString(bytes)
}

/** A holder of the API client that AuthFlowCoroutine's request case runs a JSON-RPC call on. */
internal interface ApiRequestRunner {
    val apiClient: AuthHeaderInjector
}

/** Posts [body] to [url] and answers the response text; [method] names the call in the log. */
internal suspend fun AuthHeaderInjector.execute(url: String, method: String, body: JsonRpcRequestBody): Result<String> =
    runCatching {
        // NoAuth is passed, so applyAuthHeaders adds no bearer token. A network error or a failing
        // body read ends in onFailure and is logged under the platform log tag.
        httpHolder.client.post(url) {
            applyAuthHeaders(this, NoAuth)
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }.onFailure { android.util.Log.d(Logger.TAG, "JSON-RPC $method failed: ${it.message}") }
