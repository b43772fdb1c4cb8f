/*
 * Router entry that builds a fresh AuthActionBlock around the method result on each invoke, then
 * calls the one action named by its operation code.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one of AuthActionBlock's actions for the router; [operation] picks it, in the block's
 * order (0 getAuthState … 11 migrateWallets).
 */
class AuthSimpleCoroutine(
    private val handler: MethodResult,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val operation: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val block = AuthActionBlock(handler)
        // An operation outside 0 to 11 matches no branch, so no action runs and the handler gets
        // no reply from here.
        when (operation) {
            0 -> block.getAuthState()
            1 -> block.waitForReady()
            2 -> block.getAccessToken()
            3 -> block.getUserData()
            4 -> block.logout()
            5 -> block.onNetworkRestored()
            6 -> block.loginWithCustomAccessToken()
            7 -> block.sendMfaCode()
            8 -> block.unenrollSms()
            9 -> block.setupTotp()
            10 -> block.unenrollTotp()
            11 -> block.migrateWallets()
        }
    }
}
