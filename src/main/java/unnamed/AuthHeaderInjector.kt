package unnamed

import io.ktor.client.request.HttpRequestBuilder

internal class AuthHeaderInjector(
    private val appInfo: VersionInfo?,
    val httpHolder: HttpClientHolder,
    private val caIdSource: CaIdSource,
    val sessionProvider: NetworkMonitor,
) {
    suspend fun applyAuthHeaders(request: HttpRequestBuilder, authMode: AuthMode) {
        // The CA id header is added first, for every auth mode.
        applyCaIdHeader(request)
        // Name "app" and version "2.1" give "app-android:2.1". Without appInfo, a fixed fallback
        // string is sent.
        val appInfo = appInfo?.let {
            "${it.name}-android:${it.version}"
        } ?: "android:0.15.0"
        request.headers.append("privy-client", appInfo)

        // Resolve and set the correct auth headers based on the auth mode
        when (authMode) {
            // This mode sends no Authorization header.
            NoAuth -> Unit
            // Add the Authorization access token header
            is BearerToken -> request.headers.append("Authorization", "Bearer ${authMode.accessToken}")
        }
    }

    /**
     * Adds the CA id header to [request].
     */
    private suspend fun applyCaIdHeader(request: HttpRequestBuilder) {
        val caId = caIdSource.caId()
        request.headers.append("privy-ca-id", caId)
    }
}
