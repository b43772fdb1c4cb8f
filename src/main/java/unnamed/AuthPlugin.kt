package unnamed

/**
 * Login with a custom access token: the app's own auth issues the token, [apiKey] supplies it.
 */
class AuthPlugin(private val manager: AuthSessionManager2) {
    var apiKey: TokenProvider? = null

    suspend fun loginWithCustomAccessToken(): Result<EmbeddedWalletUser> {
        val token =
            apiKey?.getToken()
                ?: return Result.failure(PasskeyError("No custom access token: the token provider returned none."))
        return manager.loginAndReturnUser(CustomAccessToken(token))
    }

    companion object
}
