package unnamed

import androidx.activity.result.ActivityResultCallback
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.plugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.content.OutgoingContent
import io.ktor.resources.Resources
import io.ktor.resources.serialization.ResourcesFormat
import io.ktor.util.InternalAPI
import java.net.Socket
import java.util.function.Consumer
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.javaType
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.internal.closeQuietly
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnection

// The names PluginHost's roles use for library types, and the members they call under other names.

// Method channels of the embedding.
typealias ChannelCall = c5
typealias ChannelResult = h01
typealias ChannelEndpoint = PluginChannel
typealias Messenger = MessengerHandle

val c5.method: String get() = k

val c5.arguments: Any? get() = l

fun h01.error(errorCode: String, errorMessage: String?, errorDetails: Any?) = b(errorCode, errorMessage, errorDetails)

fun h01.notImplemented() = a()

/** Kotlin's argument and state checks, thrown where the caller names them. */
object Failures {
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}

// Kind 13: the ready flag.
fun <T> StateCell(value: T): MutableStateFlow<T> = MutableStateFlow(value)

// Kind 14: the JWT decoder's JSON format, made on first use.
typealias SyncLazy = Lazy<Any?>

fun SyncLazy(initializer: () -> Any?): SyncLazy = lazy(initializer)

/** Lazy initializers by kind; kind 29 makes the JWT decoder's Json, which skips unknown keys. */
class InitializerGroup(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? =
        when (kind) {
            29 -> Json { ignoreUnknownKeys = true }
            else -> throw IllegalArgumentException("No initializer of kind $kind")
        }
}

typealias JsonFormat = Json
typealias JsonNode = JsonElement
typealias JsonObjectNode = JsonObject
typealias JsonPrimitiveNode = JsonPrimitive
typealias Encodings = Charsets
typealias Serializer = KSerializer<Any?>
typealias SerializationError = SerializationException

val JsonElementSerializer: KSerializer<JsonElement> get() = JsonElement.serializer()

fun <T> Json.decode(deserializer: DeserializationStrategy<T>, text: String): T = decodeFromString(deserializer, text)

// Kind 16: requests over ktor resources.
typealias TypeInfo = io.ktor.util.reflect.TypeInfo
typealias RequestStatement = io.ktor.client.statement.HttpStatement
typealias RequestMethod = HttpMethod
typealias EmptyBody = EmptyContent
typealias OutgoingBody = OutgoingContent
typealias ResponseError = ResponseException

/** The type of a body; the Java type comes from [kotlinType] when it is known. */
@OptIn(ExperimentalStdlibApi::class)
fun TypeInfo(type: KClass<*>, kotlinType: KType?): TypeInfo =
    io.ktor.util.reflect.TypeInfo(type, kotlinType?.javaType ?: type.java, kotlinType)

val HttpMethod.Companion.POST: HttpMethod get() = HttpMethod.Post

fun RequestBuilder(): HttpRequestBuilder = HttpRequestBuilder()

fun HttpRequestBuilder.setMethod(value: HttpMethod) {
    method = value
}

@OptIn(InternalAPI::class)
fun HttpRequestBuilder.setBodyType(value: TypeInfo?) {
    bodyType = value
}

object HttpClientExtensions {
    /** The resources plugin installed on [client]. */
    fun resourcesOf(client: HttpClient): Resources = client.plugin(io.ktor.client.plugins.resources.Resources)
}

val Resources.format: ResourcesFormat get() = resourcesFormat

object ResourceUrls {
    /** The resource's path and query, written into [url]; the library keeps this form to itself. */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun <T> href(format: ResourcesFormat, serializer: KSerializer<T>, resource: T, url: URLBuilder) =
        io.ktor.resources.href(format, serializer, resource, url)
}

// The shared API client under the names kind 16 uses.

internal val AuthHeaderInjector.sessionState: NetworkMonitor get() = sessionProvider

internal val AuthHeaderInjector.httpHolder: HttpClientHolder get() = signer

internal suspend fun AuthHeaderInjector.authorize(builder: HttpRequestBuilder, mode: AuthMode) = applyAuthHeaders(builder, mode)

/** The monitor's state as it is now. */
val NetworkMonitor.value: SessionState get() = currentState()

// The okhttp connection pool role.
typealias BackgroundRunner = TaskRunner
typealias CleanupQueue = TaskQueue
typealias PoolEntry = RealConnection

val TaskRunner.Companion.shared: TaskRunner get() = TaskRunner.INSTANCE

val RealConnection.activeCalls get() = calls

var RealConnection.closed: Boolean
    get() = noNewExchanges
    set(value) {
        noNewExchanges = value
    }

val RealConnection.socket: Socket get() = socket()

object SocketUtils {
    fun closeQuietly(socket: Socket) = socket.closeQuietly()
}

// The other library roles.
typealias ActivityResultData = androidx.activity.result.ActivityResult
typealias MapConsumer = Consumer<Any?>
typealias EngineWrapper = com.google.crypto.tink.subtle.EngineWrapper<*>
typealias ContinuationSlot = CancellableContinuation<Any?>

fun CancellableContinuation<*>.isActive(): Boolean = isActive

/** The fragment manager's activity-result callback, handing each result to [deliverActivityResult]. */
interface HostContract : ActivityResultCallback<Any?> {
    fun deliverActivityResult(a: Any?)

    override fun onActivityResult(result: Any?) = deliverActivityResult(result)
}
