/*
 * Startup settings passed in from Dart, with defaults for the optional origin, the debug flag and
 * the token source.
 */
package unnamed

/**
 * What Dart passes to start the SDK: the app's ids and settings, and the custom access token
 * source.
 */
data class AuthInitConfig(
    val appId: String,
    val clientId: String,
    val origin: String? = null,
    val debugMode: Boolean = false,
    val credentials: AuthCredentials = AuthCredentials(null),
)

/** [apiKey] supplies the custom access token that custom-auth logins use. */
data class AuthCredentials(val apiKey: TokenProvider?)

/**
 * App ids served by the staging backend.
 */
object KnownEnvironments {
    /**
     * The set is empty, so a membership check against it is false for every app id.
     */
    val knownEnvironments: Set<String> = emptySet()
}
