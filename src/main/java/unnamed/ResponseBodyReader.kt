package unnamed

import java.nio.charset.Charset

/** Reads the response body and decodes it using the declared response [TypeInfo]. */
class ResponseBodyReader(
    private val client: HttpClient,
    private val urls: List<String>,
    private val allowedHosts: Set<String>,
) {

    suspend operator fun invoke(
        context: ResponseTransformContext,
        response: ClientHolder,
        body: BodyChannel,
        info: TypeInfo,
    ): Any? {
        // Without a Content-Type header the body is not decoded and null is returned.
        val contentTypeValue =
            response.headers().get("Content-Type")?.let { ContentTypes.parse(it) } ?: return null

        // First accepted charset that is "*" or supported here; falls back to the default
        val defaultCharset = TextCharsets.DEFAULT
        // The charset is chosen from what the request accepted, not from the response's
        // Content-Type.
        val acceptedCharset = parseHeaderValue(response.call().request().headers().get("Accept-Charset"))
            .sortedWith(HeaderValueComparator(2))
            .firstOrNull { it.value == "*" || Charset.isSupported(it.value) }
            ?.let {
                // "*" names no concrete charset, so it maps to the default.
                if (it.value == "*") defaultCharset else Charset.forName(it.value)
            } ?: defaultCharset

        return BodyDecoder.read(
            allowedHosts, urls, response.call().request().url, info,
            body, contentTypeValue, acceptedCharset
        )
    }
}
