/*
 * Session data in three shapes. There is the live session with its user, the serializable token
 * set kept on disk without the user, and the token trio carried by a 'set' update. The login
 * method travels with the stored tokens, so a restored session knows how it must be renewed.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A signed-in session: the user and the tokens the backend issued for them.
 */
data class AuthSession(
    val user: ApiUser,
    val accessToken: String,
    val refreshToken: String,
    val identityToken: String?,
    val loginMethod: AuthMethod,
)

/**
 * The tokens kept in storage between starts, enough to refresh the session.
 */
@Serializable
data class StoredTokens(
    val accessToken: String,
    val refreshToken: String,
    val loginMethod: AuthMethod,
    val identityToken: String? = null,
)

/** Fresh tokens of a 'set' session update. */
data class SessionTokens(
    val accessToken: String,
    val refreshToken: String,
    val identityToken: String?,
)

/**
 * How the session was started; a custom access token session is renewed by logging in again.
 */
@Serializable
enum class AuthMethod {
    /**
     * The SerialName values are the strings written to storage. Renaming one makes tokens already
     * stored under the old name fail to decode, and AuthSessionDataStore then reports no tokens.
     */
    @SerialName("email") EMAIL,
    @SerialName("sms") SMS,
    @SerialName("siwe") SIWE,
    @SerialName("siws") SIWS,
    @SerialName("passkey") PASSKEY,
    @SerialName("oauth") OAUTH,
    @SerialName("custom_access_token") CUSTOM_ACCESS_TOKEN,
}
