/*
 * Runs one of two wallet operations for a channel call and answers through handler on every path.
 * It first looks up the signed-in user, then the wallet with the given address, then runs the
 * operation and sends its Result as a success or an error. The integer operation picks both the
 * lookup and the work, and argument must already hold the matching type: a list of signer maps for
 * 18, raw transaction bytes otherwise.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Wallet router tasks: 18 adds signers to the wallet at [address], 19 signs a Solana transaction
 * with the Solana wallet at [address].
 */
class WalletSuspendLambda(
    private val handler: MethodResult,
    private val argument: Any,
    private val address: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val operation: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Chosen before the try so the catch block can use it as well: 18 maps to
        // ADD_SIGNERS_ERROR and every other value to the Solana signing code.
        val errorCode = if (operation == 18) "ADD_SIGNERS_ERROR" else "SOLANA_SIGN_TRANSACTION_ERROR"
        try {
            val user = SdkHolder.instance.authManager.getCurrentUser()
            // With no signed-in user the call ends here with its own code rather than the
            // operation's code.
            if (user == null) {
                handler.sendError("USER_NOT_AUTHENTICATED", "User is not authenticated.", null)
                return
            }
            // Adding signers accepts a wallet on either chain and searches Ethereum wallets first;
            // the signing path looks only among Solana wallets, which is what lets the
            // SolanaWallet cast below hold.
            val wallet: WalletAccount? =
                if (operation == 18) {
                    user.ethereumWallets.firstOrNull { it.address == address }
                        ?: user.solanaWallets.firstOrNull { it.address == address }
                } else {
                    user.solanaWallets.firstOrNull { it.address == address }
                }
            if (wallet == null) {
                handler.sendError("WALLET_NOT_FOUND", "No wallet found for the given address.", null)
                return
            }
            val result: Result<Any?> =
                if (operation == 18) {
                    // The signer result carries no value, so its success is reported as null; the
                    // signing path passes its signed result through as is.
                    @Suppress("UNCHECKED_CAST")
                    wallet.addSigners(argument as List<Map<String, Any?>>).map { null }
                } else {
                    (wallet as SolanaWallet).signTransaction(argument as ByteArray)
                }
            // A failure that toCode can turn into a code is reported with that code; otherwise the
            // operation's default code from above is used.
            result.fold(
                onSuccess = { handler.sendSuccess(it) },
                onFailure = { handler.sendError(it.toCode() ?: errorCode, it.message, null) },
            )
        } catch (e: Exception) {
            // Thrown errors, such as a wrong argument type, get the same choice of code as a
            // failed Result.
            handler.sendError(e.toCode() ?: errorCode, e.message, null)
        }
    }
}
