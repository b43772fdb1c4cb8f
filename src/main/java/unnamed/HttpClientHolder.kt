package unnamed

import io.ktor.client.HttpClient

/**
 * Holds the HTTP client every API request goes through.
 */
class HttpClientHolder(val client: HttpClient)
