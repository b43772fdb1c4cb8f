/*
 * Runs one auth or wallet action and reports its outcome through a MethodResult. The operation
 * number picks the SDK call, and the two strings are its arguments. Both public constructors
 * differ only in argument order and drop the continuation, so both end in the same private state.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Router tasks that take two strings: one-time code link/login/update by email (0 link, 1 login,
 * 2 update) and by SMS (6 link, 7 login, 8 update), SMS MFA enrollment (3), passkey link (4) and
 * sign-up (5), removing a wallet signer (9) and signing a Solana message (10).
 */
class AuthActionContinuation private constructor(
    private val handler: MethodResult,
    private val first: String?,
    private val second: String?,
    private val operation: Int,
) : suspend (CoroutineScope) -> Unit {
    /** (code, email or phone) for 0-2 and 6-8; (relying party, display name) for 4 and 5. */
    constructor(first: String?, second: String?, handler: MethodResult, completion: Continuation<*>?, operation: Int) :
        this(handler, first, second, operation)

    /** (code, phone) for 3; (signer id, wallet address) for 9; (message, wallet address) for 10. */
    constructor(handler: MethodResult, first: String?, second: String?, completion: Continuation<*>?, operation: Int) :
        this(handler, first, second, operation)

    override suspend fun invoke(scope: CoroutineScope) {
        // Chosen before any call so that every failure path has a fallback code. For example,
        // operation 7 fails with LOGIN_ERROR unless toCode gives a more specific one. Any number
        // outside 0–9 gets SIGN_MESSAGE_ERROR and also runs the Solana signing path below.
        val errorCode =
            when (operation) {
                0, 6 -> "LINK_ERROR"
                1, 7 -> "LOGIN_ERROR"
                2, 8 -> "UPDATE_ERROR"
                3 -> "MFA_SMS_ERROR"
                4, 5 -> "PASSKEY_ERROR"
                9 -> "REMOVE_SIGNER_ERROR"
                else -> "SIGN_MESSAGE_ERROR"
            }
        try {
            // Read inside the try, so if getting the SDK throws, the handler still gets an error
            // reply.
            val sdk = SdkHolder.instance
            val result: Result<Any?> =
                when (operation) {
                    // A null code makes first!! throw NullPointerException, which the catch below
                    // turns into an error reply. The address may be null here, but not for updates
                    // (2 and 8).
                    0 -> sdk.email.linkWithCode(second, first!!).map { it.toMap() }
                    1 -> sdk.email.loginWithCode(second, first!!).map { it.toMap() }
                    2 -> sdk.email.updateWithCode(second!!, first!!).map { it.toMap() }
                    6 -> sdk.sms.linkWithCode(second, first!!).map { it.toMap() }
                    7 -> sdk.sms.loginWithCode(second, first!!).map { it.toMap() }
                    8 -> sdk.sms.updateWithCode(second!!, first!!).map { it.toMap() }
                    4 -> sdk.passkey.link(first!!, second).map { it.toMap() }
                    5 -> sdk.passkey.signup(first!!, second).map { it.toMap() }
                    else -> {
                        // Operations 3, 9 and 10 need a signed-in user, and this early return
                        // sends its own error and skips the fold.
                        val user = sdk.authManager.getCurrentUser()
                        if (user == null) {
                            handler.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                            return
                        }
                        if (operation == 3) {
                            // On success the reply is the whole user's map, not the enrollment
                            // call's value.
                            user.mfa.sms.enrollment.submitVerificationCode(first!!, second!!).map { user.toMap() }
                        } else {
                            // Wallets are matched by exact address; Ethereum first for signers.
                            val wallet: WalletAccount? =
                                if (operation == 9) {
                                    user.ethereumWallets.firstOrNull { it.address == second }
                                        ?: user.solanaWallets.firstOrNull { it.address == second }
                                } else {
                                    user.solanaWallets.firstOrNull { it.address == second }
                                }
                            if (wallet == null) {
                                handler.sendError("WALLET_NOT_FOUND", "No wallet found for the given address.", null)
                                return
                            }
                            if (operation == 9) {
                                // Success replies with null.
                                wallet.removeSigner(first!!).map { null }
                            } else {
                                (wallet as SolanaWallet).signMessage(first!!)
                            }
                        }
                    }
                }
            result.fold(
                onSuccess = { handler.sendSuccess(it) },
                onFailure = { handler.sendError(it.toCode() ?: errorCode, it.message, null) },
            )
        } catch (e: Exception) {
            handler.sendError(e.toCode() ?: errorCode, e.message, null)
        }
    }
}
