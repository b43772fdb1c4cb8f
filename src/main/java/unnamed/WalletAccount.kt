/*
 * Extends a wallet with signer management: adding signers from channel maps, removing one by id or
 * removing all, each reporting success or failure as a Result.
 */
package unnamed

/**
 * An embedded wallet as the app's channel methods use it: the [Wallet] and its signers (server-side
 * wallets only). Signers come from the channel as maps with `signerId` and optional fields such as
 * `policyIds`.
 */
interface WalletAccount : Wallet {
    suspend fun addSigners(signers: List<Map<String, Any?>>): Result<Unit>

    suspend fun removeSigner(signer: String): Result<Unit>

    suspend fun removeAllSigners(): Result<Unit>
}
