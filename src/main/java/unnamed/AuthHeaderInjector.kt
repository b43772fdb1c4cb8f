package unnamed

internal class AuthHeaderInjector(
    private val appInfo: VersionInfo?,
    private val sessionKeyManager: HeaderSigner,
    private val recaptchaManager: CaIdSource,
    private val userSessionRepository: SessionPlugin,
) {
    suspend fun applyHeaders(request: RequestBuilder, authMode: AuthMode) {
        // The CA id header is added first, for every auth mode.
        applyCaIdHeader(request)
        // Name "app" and version "2.1" give "app-android:2.1". Without appInfo, a fixed fallback
        // string is sent.
        val appInfo = appInfo?.let {
            "${it.name}-android:${it.version}"
        } ?: "android:0.15.0"
        val loggingContext = request.headers
        loggingContext.append("privy-client", appInfo)

        // Resolve and set the correct auth headers based on the auth mode
        when (authMode) {
            // This mode sends no Authorization header.
            RelyingPartyContext -> Unit
            // Add the Authorization access token header
            is AuthRequestMethod -> request.headers.append("Authorization", "Bearer ${authMode.accessToken}")
        }
    }

    /**
     * Adds the CA id header to [request].
     */
    private suspend fun applyCaIdHeader(request: RequestBuilder) {
        val ca = recaptchaManager.caId()
        request.headers.append("privy-ca-id", ca)
    }
}
