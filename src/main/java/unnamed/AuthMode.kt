/*
 * A per-request choice of Authorization header, which the header injector reads through
 * applyAuthHeaders.
 */
package unnamed

/**
 * How a request authenticates: [NoAuth] sends no Authorization header,
 * [BearerToken] sends the access token as a bearer token.
 */
sealed interface AuthMode

object NoAuth : AuthMode

data class BearerToken(val accessToken: String) : AuthMode
