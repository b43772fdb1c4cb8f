/*
 * Creates the ktor client the API layer sends requests through, set up so every request is logged
 * and sent as JSON with the app headers to a path under the API base URL.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Builds the HTTP client every API request goes through: ktor on OkHttp, failing on error
 * statuses, JSON bodies, typed resource routes, and the API base URL and app headers on each
 * request.
 */
object ApiHttpClient {
    @JvmStatic
    fun create(environment: ApiConfig, appId: String, clientId: String?, json: Json, logger: Logger): HttpClient =
        HttpClient(OkHttp) {
            // OkHttp starts from the default client settings that OkHttpClientBuilder holds.
            engine { preconfigured = OkHttpClientBuilder().build() }
            // With expectSuccess, a non-2xx response throws instead of returning, so callers see
            // error statuses as exceptions.
            expectSuccess = true
            install(ContentNegotiation) { json(json) }
            install(Resources)
            install(
                createClientPlugin("CustomLoggerPlugin") {
                    onRequest { request, _ -> logger.verbose("${request.method.value} ${request.url.buildString()}") }
                },
            )
            defaultRequest {
                // Relative resource paths such as sessions/logout resolve against this base, which
                // ends in / so the path is appended.
                url(environment.apiBaseUrl())
                contentType(ContentType.Application.Json)
                header("app-id", appId)
                // client-id is sent only when a client id was given.
                clientId?.let { header("client-id", it) }
            }
        }
}
