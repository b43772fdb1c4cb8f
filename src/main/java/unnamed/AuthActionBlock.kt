/*
 * Bridges calls from a host-side channel to a shared SDK instance. Each suspend method reads
 * SdkHolder.instance, does one auth, session, MFA or wallet operation, and reports the outcome
 * through the handler passed in. Operations that return a Result are unfolded so that both success
 * and failure reach the handler, and the surrounding try/catch sends thrown exceptions to the same
 * error code as the failure branch. Most user operations first check getCurrentUser() and return
 * early with an error when no one is signed in.
 */
package unnamed

/**
 * The only state is the handler, and each method, on every path shown, sends exactly one success
 * or one error through it and then returns.
 */
class AuthActionBlock(private val handler: MethodResult) {

    suspend fun getAuthState() {
        try {
            val privy = SdkHolder.instance
            // No signed-in user is needed here, so the state is mapped and sent even when nobody
            // is logged in.
            val state = privy.authManager.getAuthState()
            handler.sendSuccess(AccountMapper.toMap(state))
        } catch (e: Exception) {
            handler.sendError("GET_AUTH_STATE_ERROR", e.message, null)
        }
    }

    suspend fun waitForReady() {
        try {
            val privy = SdkHolder.instance
            // awaitReady suspends the coroutine, so the null success is sent only after readiness
            // is reached, and is never sent if the call throws.
            privy.authManager.repository.awaitReady()
            handler.sendSuccess(null)
        } catch (e: Exception) {
            handler.sendError("AWAIT_READY_ERROR", e.message, null)
        }
    }


    suspend fun getAccessToken() {
        try {
            val privy = SdkHolder.instance

            val user = privy.authManager.getCurrentUser()
            if (user == null) {
                // This check uses the code USER_NOT_FOUND, while the MFA and wallet methods below
                // use USER_NOT_AUTHENTICATED, so a caller matching on codes must handle both.
                handler.sendError("USER_NOT_FOUND", "User is not authenticated", null)
                return
            }

            // The refreshed session value goes to the handler as it is, not through AccountMapper
            // like the other results in this class.
            val refreshResult = user.refreshSession()
            refreshResult.fold(
                onSuccess = { session -> handler.sendSuccess(session) },
                onFailure = { error -> handler.sendError("GET_ACCESS_TOKEN_ERROR", error.message, null) }
            )
        } catch (e: Exception) {
            handler.sendError("GET_ACCESS_TOKEN_ERROR", e.message, null)
        }
    }

    suspend fun getUserData() {
        try {
            val privy = SdkHolder.instance
            val user = privy.authManager.getCurrentUser()

            if (user != null) {
                handler.sendSuccess(AccountMapper.toMap(user))
            } else {
                handler.sendError("USER_NOT_FOUND", "User is not authenticated", null)
            }
        } catch (e: Exception) {
            handler.sendError("GET_USER_DATA_ERROR", e.message, null)
        }
    }

    suspend fun logout() {
        try {
            val privy = SdkHolder.instance
            // The current user is checked only for null, to decide whether logout runs.
            val user = privy.authManager.getCurrentUser()

            if (user != null) {
                SdkHolder.instance.authManager.logout()
            }
            // True is sent whether or not a user was found, so a logout with nobody signed in
            // still reports success.
            handler.sendSuccess(true)
        } catch (e: Exception) {
            handler.sendError("LOGOUT_ERROR", e.message, null)
        }
    }

    suspend fun onNetworkRestored() {
        try {
            val privy = SdkHolder.instance
            privy.onNetworkRestored()
            handler.sendSuccess(null)
        } catch (e: Exception) {
            handler.sendError("ON_NETWORK_RESTORED_ERROR", e.message, null)
        }
    }

    suspend fun loginWithCustomAccessToken() {
        try {
            val privy = SdkHolder.instance
            // No token is passed in from the caller; the SDK's customAuth supplies whatever it
            // uses to log in, and the resulting auth object is mapped before sending.
            val loginResult = privy.customAuth.loginWithCustomAccessToken()
            loginResult.fold(
                onSuccess = { auth ->
                    val data = AccountMapper.toMap(auth)
                    handler.sendSuccess(data)
                },
                onFailure = { error ->
                    handler.sendError("LOGIN_ERROR", error.message, null)
                }
            )
        } catch (e: Exception) {
            // A thrown exception and a failed Result both produce LOGIN_ERROR, so the caller
            // cannot tell the two apart by code.
            handler.sendError("LOGIN_ERROR", e.message, null)
        }
    }

    suspend fun sendMfaCode() {
        try {
            val privy = SdkHolder.instance
            val user = privy.authManager.getCurrentUser()

            if (user == null) {
                handler.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }

            val verification = user.mfa.sms.verification
            val sendMfaCode = verification.sendMfaCode()
            // The success value is ignored and only true is sent, which confirms that the code
            // went out.
            sendMfaCode.fold(onSuccess = {
                handler.sendSuccess(true)
            }, onFailure = {
                handler.sendError(it.toCode() ?: "MFA_SMS_ERROR", it.message, null)
            })

        } catch (e: Exception) {
            // toCode() can return null; in that case the fallback applies, so an exception with no
            // known code is reported as MFA_SMS_ERROR.
            handler.sendError(e.toCode() ?: "MFA_SMS_ERROR", e.message, null)
        }
    }


    suspend fun unenrollSms() {
        try {
            val privy = SdkHolder.instance
            val user = privy.authManager.getCurrentUser()

            if (user == null) {
                handler.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }

            val manager = user.mfa.sms
            val unenroll = manager.unenroll()
            // Unenrolling yields a value that is mapped and sent, so the caller receives the
            // updated data instead of a plain flag.
            unenroll.fold(onSuccess = {
                handler.sendSuccess(AccountMapper.toMap(it))
            }, onFailure = {
                handler.sendError(it.toCode() ?: "MFA_SMS_ERROR", it.message, null)
            })
        } catch (e: Exception) {
            handler.sendError(e.toCode() ?: "MFA_SMS_ERROR", e.message, null)
        }
    }


    suspend fun setupTotp() {
        try {
            val privy = SdkHolder.instance
            val user = privy.authManager.getCurrentUser()

            if (user == null) {
                handler.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }

            // Setup only starts TOTP enrollment; the result is reduced to a two-key map holding
            // secret and authUrl, which the caller needs to add the authenticator.
            val setup = user.mfa.totp.enrollment.setup()
            setup.fold(
                onSuccess = { setupData ->
                    handler.sendSuccess(mapOf("secret" to setupData.secret, "authUrl" to setupData.authUrl))
                },
                onFailure = {
                    handler.sendError(it.toCode() ?: "MFA_TOTP_ERROR", it.message, null)
                }
            )
        } catch (e: Exception) {
            handler.sendError(e.toCode() ?: "MFA_TOTP_ERROR", e.message, null)
        }
    }

    suspend fun unenrollTotp() {
        try {
            val privy = SdkHolder.instance
            val user = privy.authManager.getCurrentUser()

            if (user == null) {
                handler.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }

            // The TOTP unenroll follows the same shape as unenrollSms, with MFA_TOTP_ERROR as the
            // fallback code.
            val unenroll = user.mfa.totp.unenroll()
            unenroll.fold(onSuccess = {
                handler.sendSuccess(AccountMapper.toMap(it))
            }, onFailure = {
                handler.sendError(it.toCode() ?: "MFA_TOTP_ERROR", it.message, null)
            })
        } catch (e: Exception) {
            handler.sendError(e.toCode() ?: "MFA_TOTP_ERROR", e.message, null)
        }
    }


    suspend fun migrateWallets() {
        try {
            val privy = SdkHolder.instance
            val user = privy.authManager.getCurrentUser()

            if (user == null) {
                handler.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }

            // The fetched user is not passed on; on success only null is sent, so the caller
            // learns only whether the fetch completed.
            val fetchUser = user.fetchUser()
            fetchUser.fold(onSuccess = {
                handler.sendSuccess(null)
            }, onFailure = {
                handler.sendError(it.toCode() ?: "WALLET_MIGRATION_ERROR", it.message, null)
            })
        } catch (e: Exception) {
            handler.sendError(e.toCode() ?: "WALLET_MIGRATION_ERROR", e.message, null)
        }
    }
}
