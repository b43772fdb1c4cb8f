/*
 * Signs and sends a Solana transaction from the current user's wallet that matches the given
 * address, and reports the outcome on the session channel. It stops with an error when there is no
 * user or no matching wallet. It picks the network from the cluster name, turns the extra
 * parameters into send options, and maps any failure to an error code.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class SolanaSignAndSendCoroutine(
    private val session: MethodResult,
    private val cluster: String?,
    private val extraParams: Map<String, Any?>?,
    private val transactionBytes: ByteArray,
    private val rpcUrl: String?,
    private val address: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Used whenever a failure carries no code of its own, both for a failed result and for a
        // thrown exception.
        val defaultCode = "SOLANA_SIGN_AND_SEND_TRANSACTION_ERROR"
        try {
            val client = SdkHolder.instance
            val user: EmbeddedWalletUser? = client.authManager.getCurrentUser()
            if (user == null) {
                sendError(
                    session,
                    "USER_NOT_AUTHENTICATED",
                    "User is not authenticated.",
                    null,
                )
                return
            }

            // Matches on the exact address string; if two wallets share an address, the first one
            // wins.
            val wallet: SolanaWallet? =
                user.solanaWallets
                    .firstOrNull { solanaWallet -> solanaWallet.address == address }
            if (wallet == null) {
                sendError(
                    session,
                    "WALLET_NOT_FOUND",
                    "No Solana wallet found for the user.",
                    null,
                )
                return
            }

            // The match ignores case, so "DevNet" gives devnet; a null or unknown name, such as
            // "localnet", falls back to mainnet.
            val network: SolanaCluster =
                when (cluster?.lowercase()) {
                    "devnet" -> {
                        DevnetNetwork
                    }

                    "testnet" -> {
                        TestnetNetwork
                    }

                    else -> {
                        MainnetNetwork
                    }
                }
            // Null extra parameters give null options rather than empty ones.
            val options: TransactionOptions? =
                extraParams
                    ?.let { input -> toTransactionOptions(input) }
            val result =
                wallet.rpcClient.signAndSendSolanaTransaction(
                    transactionBytes,
                    network,
                    rpcUrl,
                    options,
                )

            // A failed Result is reported through its error code rather than thrown, so the catch
            // below only sees exceptions that the calls themselves raise.
            val errorProperty = result.exceptionOrNull()
            if (errorProperty == null) {
                // The channel carries maps, not the result object.
                val sent = result.getOrThrow()
                sendSuccess(session, mapOf("signature" to sent.signature, "caip2" to sent.caip2))
            } else {
                val code = errorProperty.toCode() ?: defaultCode
                sendError(session, code, errorProperty.message, null)
            }
        } catch (e: Exception) {
            // Exceptions from the SDK lookup, the user fetch or the signing call all end here,
            // with the same fallback code.
            val code = e.toCode() ?: defaultCode
            sendError(session, code, e.message, null)
        }
    }
}

/** The send options Dart passes (sendOptions) as the Solana JSON-RPC sendTransaction options. */
internal fun toTransactionOptions(input: Map<String, Any?>): TransactionOptions =
    TransactionOptions(
        skipPreflight = input["skipPreflight"] as Boolean?,
        preflightCommitment = input["preflightCommitment"] as String?,
        maxRetries = (input["maxRetries"] as Number?)?.toInt(),
        minContextSlot = (input["minContextSlot"] as Number?)?.toLong(),
    )
