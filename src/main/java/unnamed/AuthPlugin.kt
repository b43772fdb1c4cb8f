/*
 * One class serves two roles, chosen by its constructor. Built with a manager, it performs
 * custom-token login. Built with a context, it backs the passkey extensions in
 * AuthPluginPasskeys.kt. The private primary constructor keeps exactly one of the two fields set.
 */
package unnamed

import android.content.Context

/**
 * The SDK's sign-in plug: built on the auth manager it logs in with a custom access token that
 * [apiKey] supplies (the app's own auth issues it); built on a context it is the platform
 * passkey client.
 */
open class AuthPlugin private constructor(private val manager: InternalAuthManager?, private val context: Context?) {
    constructor(manager: InternalAuthManager) : this(manager, null)

    constructor(context: Context) : this(null, context)

    var apiKey: TokenProvider? = null

    /**
     * The token provider is asked first, and a null provider or a null token fails without
     * touching the manager. A manager is required here: on a plug built with a context, manager!!
     * throws NullPointerException.
     */
    suspend fun loginWithCustomAccessToken(): Result<EmbeddedWalletUser> {
        val token =
            apiKey?.getToken()
                ?: return Result.failure(SdkError("No custom access token: the token provider returned none."))
        return manager!!.loginAndReturnUser(CustomAccessToken(token))
    }

    companion object
}

/** AuthPlugin under the name ServiceProvider and AuthInitializer use. */
class AuthRepository : AuthPlugin {
    constructor(manager: InternalAuthManager) : super(manager)

    constructor(context: Context) : super(context)

    companion object
}
