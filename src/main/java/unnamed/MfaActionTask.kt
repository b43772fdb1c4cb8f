/*
 * Runs one account or MFA action selected by an integer code and reports the outcome to a
 * MethodResult handler. invoke picks a private handler by code, and that handler calls the shared
 * SdkHolder.instance with the single target string. Each handler passes a successful Result to
 * sendSuccess. It turns a failed Result, or an exception thrown along the way, into sendError with
 * a string code and the error's message. The MFA and signer handlers first look up the current
 * user and stop with USER_NOT_AUTHENTICATED when there is none.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Both secondary constructors drop the completion argument and forward only operation, target and
 * handler. They can overload each other because their first two parameters differ in type (String?
 * against MethodResult).
 */
class MfaActionTask(
    private val operation: Int,
    private val target: String?,
    private val responseHandler: MethodResult,
) : suspend (CoroutineScope) -> Unit {
    /** The router's shape for the target-first methods. */
    constructor(target: String?, handler: MethodResult, completion: Continuation<*>?, operation: Int) :
        this(operation, target, handler)

    /** The router's shape for the handler-first methods. */
    constructor(handler: MethodResult, target: String?, completion: Continuation<*>?, operation: Int) :
        this(operation, target, handler)

    /**
     * The scope parameter is not used. The chosen handler runs directly in the caller's coroutine,
     * so invoke suspends until that handler has reported.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Codes 0 to 14 map one-to-one; any other value does nothing.
        when (operation) {
            0 -> sendEmailOtp()
            1 -> unlinkEmail()
            2 -> resolveMfa()
            3 -> verifyPasskeyMfa()
            4 -> startSmsMfa()
            5 -> submitSmsMfa()
            6 -> enrollTotpMfa()
            7 -> submitTotpMfa()
            8 -> loginPasskey()
            9 -> unlinkPasskey()
            10 -> unlinkEthereumWallet()
            11 -> unlinkSolanaWallet()
            12 -> sendSmsOtp()
            13 -> unlinkSms()
            14 -> removeAllSigners()
        }
    }

    /**
     * A success reports true, not a user. A failed Result and a thrown exception both map to
     * SEND_OTP_ERROR with the error's message, which may be null.
     */
    private suspend fun sendSmsOtp() {
        try {
            SdkHolder.instance.sms.sendCode(target).fold(
                onSuccess = { sendSuccess(responseHandler, true) },
                onFailure = { error -> sendError(responseHandler, "SEND_OTP_ERROR", error.message, null) },
            )
        } catch (e: Exception) {
            sendError(responseHandler, "SEND_OTP_ERROR", e.message, null)
        }
    }

    /**
     * A success reports the updated user as a map from toMap(). Both kinds of failure map to the
     * fixed code UNLINK_ERROR.
     */
    private suspend fun unlinkSms() {
        try {
            SdkHolder.instance.sms.unlink(target).fold(
                onSuccess = { user -> sendSuccess(responseHandler, user.toMap()) },
                onFailure = { error -> sendError(responseHandler, "UNLINK_ERROR", error.message, null) },
            )
        } catch (e: Exception) {
            sendError(responseHandler, "UNLINK_ERROR", e.message, null)
        }
    }

    /**
     * Works like sendSmsOtp but calls the email module, and it shares the SEND_OTP_ERROR code, so
     * the code alone does not tell which channel failed.
     */
    private suspend fun sendEmailOtp() {
        try {
            SdkHolder.instance.email.sendCode(target).fold(
                onSuccess = { sendSuccess(responseHandler, true) },
                onFailure = { error -> sendError(responseHandler, "SEND_OTP_ERROR", error.message, null) },
            )
        } catch (e: Exception) {
            sendError(responseHandler, "SEND_OTP_ERROR", e.message, null)
        }
    }

    /**
     * Works like unlinkSms on the email module and uses the same UNLINK_ERROR code.
     */
    private suspend fun unlinkEmail() {
        try {
            SdkHolder.instance.email.unlink(target).fold(
                onSuccess = { user -> sendSuccess(responseHandler, user.toMap()) },
                onFailure = { error -> sendError(responseHandler, "UNLINK_ERROR", error.message, null) },
            )
        } catch (e: Exception) {
            sendError(responseHandler, "UNLINK_ERROR", e.message, null)
        }
    }

    /**
     * Uses the siwe module and shares UNLINK_ERROR with the other unlink handlers, so only the
     * message tells them apart.
     */
    private suspend fun unlinkEthereumWallet() {
        try {
            SdkHolder.instance.siwe.unlink(target).fold(
                onSuccess = { user -> sendSuccess(responseHandler, user.toMap()) },
                onFailure = { error -> sendError(responseHandler, "UNLINK_ERROR", error.message, null) },
            )
        } catch (e: Exception) {
            sendError(responseHandler, "UNLINK_ERROR", e.message, null)
        }
    }

    /**
     * Same shape as unlinkEthereumWallet but calls the siws module.
     */
    private suspend fun unlinkSolanaWallet() {
        try {
            SdkHolder.instance.siws.unlink(target).fold(
                onSuccess = { user -> sendSuccess(responseHandler, user.toMap()) },
                onFailure = { error -> sendError(responseHandler, "UNLINK_ERROR", error.message, null) },
            )
        } catch (e: Exception) {
            sendError(responseHandler, "UNLINK_ERROR", e.message, null)
        }
    }

    // The target carries an error message here; null completes the pending MFA request without error.
    private suspend fun resolveMfa() {
        try {
            // A non-null target becomes the message of a new Exception. For example, the target
            // "cancelled" completes the request with Exception("cancelled").
            if (target != null) {
                SdkHolder.instance.mfaRequest.complete(Exception(target))
            } else {
                SdkHolder.instance.mfaRequest.complete(null)
            }
            // Success is reported with null on both branches once complete returns. Only an
            // exception thrown by complete leads to MFA_ERROR.
            sendSuccess(responseHandler, null)
        } catch (e: Exception) {
            sendError(responseHandler, "MFA_ERROR", e.message, null)
        }
    }

    /**
     * The current user is fetched before verifying. When it is null the handler reports and
     * returns without calling the SDK.
     */
    private suspend fun verifyPasskeyMfa() {
        try {
            val user = SdkHolder.instance.authManager.currentUser()
            if (user == null) {
                sendError(responseHandler, "USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }
            // If toCode returns a code, it takes precedence over the generic
            // MFA_PASSKEY_ERROR. The same rule applies in every MFA handler below.
            user.mfa.passkey.verification.verify(target).fold(
                onSuccess = { sendSuccess(responseHandler, true) },
                onFailure = { error ->
                    sendError(responseHandler, error.toCode() ?: "MFA_PASSKEY_ERROR", error.message, null)
                },
            )
        } catch (e: Exception) {
            // A thrown exception goes through the same toCode lookup as a failed Result, so both
            // paths report the same code for the same error.
            sendError(responseHandler, e.toCode() ?: "MFA_PASSKEY_ERROR", e.message, null)
        }
    }

    private suspend fun startSmsMfa() {
        try {
            val user = SdkHolder.instance.authManager.currentUser()
            if (user == null) {
                sendError(responseHandler, "USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }
            // Only reports true. The caller gets no enrollment data back from this step.
            user.mfa.sms.enrollment.start(target).fold(
                onSuccess = { sendSuccess(responseHandler, true) },
                onFailure = { error ->
                    sendError(responseHandler, error.toCode() ?: "MFA_SMS_ERROR", error.message, null)
                },
            )
        } catch (e: Exception) {
            sendError(responseHandler, e.toCode() ?: "MFA_SMS_ERROR", e.message, null)
        }
    }

    private suspend fun submitSmsMfa() {
        try {
            val user = SdkHolder.instance.authManager.currentUser()
            if (user == null) {
                sendError(responseHandler, "USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }
            // Submits target through the SMS verification flow. It shares the MFA_SMS_ERROR
            // fallback with startSmsMfa.
            user.mfa.sms.verification.submit(target).fold(
                onSuccess = { sendSuccess(responseHandler, true) },
                onFailure = { error ->
                    sendError(responseHandler, error.toCode() ?: "MFA_SMS_ERROR", error.message, null)
                },
            )
        } catch (e: Exception) {
            sendError(responseHandler, e.toCode() ?: "MFA_SMS_ERROR", e.message, null)
        }
    }

    private suspend fun enrollTotpMfa() {
        try {
            val user = SdkHolder.instance.authManager.currentUser()
            if (user == null) {
                sendError(responseHandler, "USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }
            // Unlike the other MFA handlers, a success here sends the updated user map that
            // enrollment returns, not true.
            user.mfa.totp.enrollment.complete(target).fold(
                onSuccess = { updatedUser -> sendSuccess(responseHandler, updatedUser.toMap()) },
                onFailure = { error ->
                    sendError(responseHandler, error.toCode() ?: "MFA_TOTP_ERROR", error.message, null)
                },
            )
        } catch (e: Exception) {
            sendError(responseHandler, e.toCode() ?: "MFA_TOTP_ERROR", e.message, null)
        }
    }

    private suspend fun submitTotpMfa() {
        try {
            val user = SdkHolder.instance.authManager.currentUser()
            if (user == null) {
                sendError(responseHandler, "USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }
            // Verification success reports true. Failures fall back to MFA_TOTP_ERROR, the same
            // code that enrollment uses.
            user.mfa.totp.verification.submit(target).fold(
                onSuccess = { sendSuccess(responseHandler, true) },
                onFailure = { error ->
                    sendError(responseHandler, error.toCode() ?: "MFA_TOTP_ERROR", error.message, null)
                },
            )
        } catch (e: Exception) {
            sendError(responseHandler, e.toCode() ?: "MFA_TOTP_ERROR", e.message, null)
        }
    }

    private suspend fun unlinkPasskey() {
        try {
            // target and the literal true are passed straight to passkey.unlink. Failures use the
            // fixed PASSKEY_UNLINK_ERROR code and never consult toCode.
            SdkHolder.instance.passkey.unlink(target, true).fold(
                onSuccess = { user -> sendSuccess(responseHandler, user.toMap()) },
                onFailure = { error -> sendError(responseHandler, "PASSKEY_UNLINK_ERROR", error.message, null) },
            )
        } catch (e: Exception) {
            sendError(responseHandler, "PASSKEY_UNLINK_ERROR", e.message, null)
        }
    }

    private suspend fun loginPasskey() {
        try {
            // Does not check for a current user. A success sends the returned user's map, and
            // every failure becomes PASSKEY_LOGIN_ERROR.
            SdkHolder.instance.passkey.login(target).fold(
                onSuccess = { user -> sendSuccess(responseHandler, user.toMap()) },
                onFailure = { error -> sendError(responseHandler, "PASSKEY_LOGIN_ERROR", error.message, null) },
            )
        } catch (e: Exception) {
            sendError(responseHandler, "PASSKEY_LOGIN_ERROR", e.message, null)
        }
    }

    private suspend fun removeAllSigners() {
        try {
            val user = SdkHolder.instance.authManager.currentUser()
            if (user == null) {
                sendError(responseHandler, "USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }
            // Ethereum accounts are searched first; Solana wallets only when none matches.
            val targetWallet = user.ethereumWallets.firstOrNull { it.address == target }
                ?: user.solanaWallets.firstOrNull { it.address == target }
            // Reached when neither list has a matching address. This is reported before any signer
            // call is made.
            if (targetWallet == null) {
                sendError(responseHandler, "WALLET_NOT_FOUND", "No wallet found for the given address.", null)
                return
            }
            // A success sends null rather than a user map or true. Failures prefer toCode's code
            // and otherwise use REMOVE_ALL_SIGNERS_ERROR.
            targetWallet.removeAllSigners().fold(
                onSuccess = { sendSuccess(responseHandler, null) },
                onFailure = { error ->
                    sendError(responseHandler, error.toCode() ?: "REMOVE_ALL_SIGNERS_ERROR", error.message, null)
                },
            )
        } catch (e: Exception) {
            sendError(responseHandler, e.toCode() ?: "REMOVE_ALL_SIGNERS_ERROR", e.message, null)
        }
    }
}
