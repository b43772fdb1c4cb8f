/*
 * Supplies small helpers under the names PluginHost's code calls: thrown argument and state
 * errors, a lazy initializer for the JWT decoder's Json, ktor request setters and URL building,
 * and the network monitor's current state.
 */
package unnamed

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.resources.serialization.ResourcesFormat
import io.ktor.util.InternalAPI
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.javaType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

// The names PluginHost's roles use for library types, and the members they call under other names.

/** Kotlin's argument and state checks, thrown where the caller names them. */
object Failures {
    /**
     * Both return Nothing, so a call can stand where any value is expected, as in an elvis branch.
     */
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}

/** Lazy initializers by kind; kind 29 makes the JWT decoder's Json, which skips unknown keys. */
class InitializerGroup(private val kind: Int) : () -> Any? {
    /**
     * Kind 29 is the only kind; any other throws IllegalArgumentException with the kind in its
     * message.
     */
    override fun invoke(): Any? =
        when (kind) {
            29 -> Json { ignoreUnknownKeys = true }
            else -> throw IllegalArgumentException("No initializer of kind $kind")
        }
}

// Kind 16: requests over ktor resources.
/** The type of a body; the Java type comes from [kotlinType] when it is known. */
@OptIn(ExperimentalStdlibApi::class)
fun TypeInfo(type: KClass<*>, kotlinType: KType?): TypeInfo =
    io.ktor.util.reflect.TypeInfo(type, kotlinType?.javaType ?: type.java, kotlinType)

fun HttpRequestBuilder.setMethod(value: HttpMethod) {
    method = value
}

/**
 * bodyType is marked as internal API in ktor, hence the opt-in.
 */
@OptIn(InternalAPI::class)
fun HttpRequestBuilder.setBodyType(value: TypeInfo?) {
    bodyType = value
}

/**
 * Wraps an internal library function so callers need no suppressions of their own.
 */
object ResourceUrls {
    /** The resource's path and query, written into [url]; the library keeps this form to itself. */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun <T> href(format: ResourcesFormat, serializer: KSerializer<T>, resource: T, url: URLBuilder) =
        io.ktor.resources.href(format, serializer, resource, url)
}

/** The monitor's state as it is now. */
val NetworkMonitor.value: SessionState get() = currentState()
