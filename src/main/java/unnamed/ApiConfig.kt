/*
 * Chooses the auth host for each environment, and the sdk.baseUrl system property overrides both;
 * the API base is that host plus /api/v1/. E.g. a property of X gives an API base of X/api/v1/ for
 * Production and Staging alike.
 */
package unnamed

/**
 * Which backend the SDK talks to. The system property [BASE_URL_PROPERTY], when set, points the
 * API, the wallet page and the chain RPC at another host (the start sets it to this machine).
 */
enum class ApiConfig {
    Production,
    Staging,
    ;

    /** The auth host that serves the API under api/v1/ and the wallet page. */
    fun authBaseUrl(): String =
        System.getProperty(BASE_URL_PROPERTY)
            ?: if (this == Staging) "https://auth.staging.wallet.example" else "https://auth.wallet.example"

    /** Ends in "/", so a relative route joins directly. */
    fun apiBaseUrl(): String = authBaseUrl() + "/api/v1/"

    companion object {
        const val BASE_URL_PROPERTY = "sdk.baseUrl"
    }
}
