package unnamed

/**
 * How a request authenticates: [RelyingPartyContext] sends no Authorization header,
 * [AuthRequestMethod] sends the access token as a bearer token.
 */
sealed interface AuthMode

object RelyingPartyContext : AuthMode

data class AuthRequestMethod(val accessToken: String) : AuthMode

typealias DefaultRequestConfig = RelyingPartyContext
typealias BearerToken = AuthRequestMethod
