/*
 * Sends and redeems one-time codes for either email or SMS, chosen by kind, by building the route
 * and JSON body for the call. Sending a code goes straight to AuthApiClient. Login, link, update
 * and unlink go through InternalAuthManager.
 */
package unnamed

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * One-time-code sign-in by email (kind 1) or by SMS (kind 0): send a code to an address, then log
 * in, link it to the signed-in user or replace the linked one with it; or unlink it.
 */
open class AuthApi(
    private val api: AuthApiClient,
    private val manager: InternalAuthManager,
    private val logger: Logger,
    private val kind: Int,
) {
    /**
     * Any kind other than 1, not only 0, is treated as SMS.
     */
    private val isEmail get() = kind == 1
    private val route get() = if (isEmail) "passwordless" else "passwordless_sms"
    private val field get() = if (isEmail) "email" else "phone_number"

    /**
     * A null address is sent as JSON null under the field. The code is added only when given, so
     * sendCode and unlink bodies carry the address alone.
     */
    private fun body(address: String?, code: String? = null) =
        buildJsonObject {
            put(field, address)
            code?.let { put("code", it) }
        }

    /**
     * Here a null address becomes an empty string instead.
     */
    private fun login(address: String?, code: String): AuthRequest =
        if (isEmail) EmailAuthRequest(address.orEmpty(), code) else SmsAuthRequest(address.orEmpty(), code)

    suspend fun sendCode(address: String?): Result<Unit> {
        logger.debug("Sending a one-time code ($route)")
        // The response body is dropped, and only success or failure is kept.
        return OutcomeMapper.toResult(api.sendCode("$route/init", body(address))).map { }
    }

    suspend fun loginWithCode(address: String?, code: String): Result<EmbeddedWalletUser> =
        manager.loginAndReturnUser(login(address, code))

    suspend fun linkWithCode(address: String?, code: String): Result<EmbeddedWalletUser> =
        manager.linkAccount(LinkAccountRequest("$route/link", body(address, code)))

    /** Replaces the user's linked address (the first one of this kind) with [address]. */
    suspend fun updateWithCode(address: String, code: String): Result<EmbeddedWalletUser> =
        manager.updateContactInfo(login(address, code)).map { manager.user }

    suspend fun unlink(address: String?): Result<EmbeddedWalletUser> =
        manager.linkAccount(LinkAccountRequest("$route/unlink", body(address)))
}
