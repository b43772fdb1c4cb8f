/*
 * Decodes an HTTP response body into the requested type: it reads the response Content-Type, picks
 * a charset from the request's Accept-Charset header, and passes both with the body to content
 * negotiation built from the stored converter registrations and ignored types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.plugins.api.TransformResponseBodyContext
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.parseHeaderValue
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import java.nio.charset.Charset
import kotlin.reflect.KClass

/** Reads the response body and decodes it using the declared response [TypeInfo]. */
internal class ResponseBodyReader(
    private val client: HttpClient,
    private val registrations: List<ContentNegotiation.Config.ConverterRegistration>,
    private val ignoredTypes: Set<KClass<*>>,
) {

    suspend operator fun invoke(
        context: TransformResponseBodyContext,
        response: HttpResponse,
        body: ByteReadChannel,
        info: TypeInfo,
    ): Any? {
        // A response without a Content-Type header yields null, so no decoding is attempted.
        val contentTypeValue =
            response.headers.get("Content-Type")?.let { ContentType.parse(it) } ?: return null

        // First accepted charset that is "*" or supported here; falls back to the default
        val defaultCharset = Charsets.UTF_8
        // Sorting by quality means "utf-16;q=0.5, iso-8859-1;q=0.9" tries iso-8859-1 first, and
        // names this JVM does not support are skipped.
        val acceptedCharset = parseHeaderValue(response.call.request.headers.get("Accept-Charset"))
            .sortedByDescending { it.quality }
            .firstOrNull { it.value == "*" || Charset.isSupported(it.value) }
            ?.let {
                // A wildcard resolves to UTF-8.
                if (it.value == "*") defaultCharset else Charset.forName(it.value)
            } ?: defaultCharset

        // A fresh ContentNegotiation is built on each call.
        return ContentNegotiation(registrations, ignoredTypes).convertResponse(
            response.call.request.url, info,
            body, contentTypeValue, acceptedCharset
        )
    }
}
