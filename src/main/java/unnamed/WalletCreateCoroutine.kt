/*
 * Runs one router task for the signed-in user, turns its Result into a success reply or an error
 * code, and reports thrown exceptions the same way.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Router tasks taking one flag: 0 removes passkeys as a second factor (the flag says whether
 * they also stop serving for login), 1 and 2 create an Ethereum or Solana wallet (the flag
 * allows a further wallet when the user has one).
 */
class WalletCreateCoroutine(
    private val handler: MethodResult,
    private val flag: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val operation: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Chosen before the try so that both failure paths share the fallback; any operation other
        // than 0 or 1 counts as Solana.
        val errorCode =
            when (operation) {
                0 -> "MFA_PASSKEY_ERROR"
                1 -> "CREATE_ETHEREUM_WALLET_ERROR"
                else -> "CREATE_SOLANA_WALLET_ERROR"
            }
        try {
            val user = SdkHolder.instance.authManager.getCurrentUser()
            // No task runs without a current user.
            if (user == null) {
                handler.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }
            val result: Result<Any?> =
                when (operation) {
                    0 -> user.mfa.passkey.unenroll(flag).map { user.toMap() }
                    1 -> user.createEthereumWallet(flag).map { mapOf("address" to it.address) }
                    else -> user.createSolanaWallet(flag).map { mapOf("address" to it.address) }
                }
            result.fold(
                onSuccess = { handler.sendSuccess(it) },
                onFailure = { handler.sendError(it.toCode() ?: errorCode, it.message, null) },
            )
        } catch (e: Exception) {
            // Exceptions that are thrown, rather than returned as failures, get the same choice of
            // code.
            handler.sendError(e.toCode() ?: errorCode, e.message, null)
        }
    }
}
