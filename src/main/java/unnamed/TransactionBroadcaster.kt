package unnamed

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Sends signed Solana transactions to a cluster with the JSON-RPC `sendTransaction` call.
 */
internal class TransactionBroadcaster(
    private val apiClient: AuthHeaderInjector,
    private val logger: Logger,
) {
    /**
     * Sends [signedTransaction] (Base58) to [rpcUrl], the app's RPC URL for the cluster, or else
     * to [network]'s own endpoint; returns the transaction signature the node reports.
     */
    suspend fun sendSolanaTransaction(
        signedTransaction: String,
        network: SolanaCluster,
        rpcUrl: String?,
        options: TransactionOptions?,
    ): Result<String> {
        if (apiClient.sessionProvider.currentState() is SessionState.NotReady) {
            return Result.failure(WalletError("The device is not connected to the internet.", true))
        }
        val url = rpcUrl?.takeIf { it.isNotBlank() } ?: ChainRpcUrls.solana(network)
        val config = buildJsonObject {
            put("encoding", "base58")
            options?.skipPreflight?.let { put("skipPreflight", it) }
            options?.preflightCommitment?.let { put("preflightCommitment", it) }
            options?.maxRetries?.let { put("maxRetries", it) }
            options?.minContextSlot?.let { put("minContextSlot", it) }
        }
        val body = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", 1)
            put("method", "sendTransaction")
            put("params", JsonArray(listOf(JsonPrimitive(signedTransaction), config)))
        }
        return runCatching {
            logger.debug("Sending Solana transaction to $url")
            val reply: JsonObject = apiClient.httpHolder.client.post(url) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }.body()
            reply["error"]?.let { error ->
                val message = (error as? JsonObject)?.get("message")?.jsonPrimitive?.contentOrNull ?: error.toString()
                throw WalletError("Solana RPC error: $message", false)
            }
            reply["result"]?.jsonPrimitive?.contentOrNull ?: throw WalletError("Solana RPC response missing result", false)
        }.onFailure { logger.error("Error sending Solana transaction: ${it.message}") }
    }
}

/**
 * Chain RPC endpoints. While the base-URL setting ([ApiConfig.BASE_URL_PROPERTY]) is set, every
 * chain's endpoint is under its `/rpc/` path instead of the public one.
 */
object ChainRpcUrls {
    private fun override(): String? = System.getProperty(ApiConfig.BASE_URL_PROPERTY)

    /** The endpoint of an EVM chain with id [chainId], or [default] without the setting. */
    @JvmStatic
    fun evm(chainId: Int, default: String): String = override()?.let { "$it/rpc/evm/$chainId" } ?: default

    @JvmStatic
    fun solana(cluster: SolanaCluster): String = override()?.let { "$it/rpc/solana/${cluster.name}" } ?: cluster.defaultRpcUrl
}
