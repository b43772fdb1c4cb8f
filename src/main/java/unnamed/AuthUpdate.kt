/*
 * The result of a login or refresh in the form the session logic consumes: the action to take, the
 * user if known, and how the login was made. The three actions form a closed hierarchy, so a when
 * over them needs no else branch.
 */
package unnamed

/**
 * The backend's answer to a login or refresh: what to do with the session, for which user.
 */
data class AuthUpdate(
    val action: SessionUpdateAction,
    val user: ApiUser?,
    val loginMethod: AuthMethod,
)

sealed class SessionUpdateAction

/** 'clear': the backend wants the user logged out. */
object ClearSessionUpdate : SessionUpdateAction()

/** 'ignore': keep the session, taking whichever tokens the answer carries. */
data class UpdateWithTokens(
    val accessToken: String?,
    val refreshToken: String?,
    val identityToken: String?,
) : SessionUpdateAction()

/** 'set': store these new tokens. */
data class SetTokensUpdate(val tokens: SessionTokens) : SessionUpdateAction()
