// Stand-ins for ktor internals that cannot be named from outside the library: the body replay's
// copy task and saved response (io.ktor.client.plugins.internal.ByteChannelReplay) and the JSON
// Flow writer of KotlinxSerializationJsonExtensions. Called members only, under the names the
// ktor bodies of FilePickerCoroutine (cases 0 and 3) use.
package unnamed

import io.ktor.serialization.kotlinx.KotlinxSerializationExtension
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import java.lang.reflect.InvocationTargetException
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.KSerializer

/** ByteChannelReplay: [origin] is the response body being replayed. */
class ByteChannelReplay(@JvmField val origin: ByteReadChannel)

/** ByteChannelReplay's copy task: its [savedResponse] completes with the whole body once it was read. */
class CopyFromSourceTask(@JvmField val savedResponse: CompletableDeferred<ByteArray>)

/** KotlinxSerializationJsonExtensions (internal to ktor) as the Flow body writer sees it. */
class KotlinxSerializationJsonExtensions(@JvmField val extensions: KotlinxSerializationExtension) {
    companion object {
        /**
         * Writes [flow] as a JSON array to [channel], element by element, through the library's own
         * (private) Flow serializer; COROUTINE_SUSPENDED while it waits for the channel.
         */
        @JvmStatic
        fun serialize(
            converter: KotlinxSerializationJsonExtensions,
            flow: Flow<Any?>,
            serializer: KSerializer<Any?>,
            charset: Charset,
            channel: ByteWriteChannel,
            continuation: Continuation<*>,
        ): Any? {
            val jsonExtensions = Class.forName("io.ktor.serialization.kotlinx.json.KotlinxSerializationJsonExtensions")
            val serialize = jsonExtensions.getMethod(
                "access\$serialize",
                jsonExtensions,
                Flow::class.java,
                KSerializer::class.java,
                Charset::class.java,
                ByteWriteChannel::class.java,
                Continuation::class.java,
            )
            try {
                return serialize.invoke(null, converter.extensions, flow, serializer, charset, channel, continuation)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
    }
}
