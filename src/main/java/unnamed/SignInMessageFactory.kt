/*
 * Produces sign-in-with-wallet messages for Ethereum and Solana and submits the signed results.
 * Each build method fetches a nonce for the address through the API client and converts the reply
 * with OutcomeMapper.toResult. It then puts that nonce and the current UTC time into a fixed text
 * template. The connect methods pass a SignInLambda to the transport's runWithFreshSession, while
 * the send methods build the request body themselves and call loginAndReturnUser directly.
 */
package unnamed

import java.time.Clock
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * variant picks the unlink route in requestByKind: 0 posts to siwe/unlink, and any other value
 * posts to siws/unlink.
 */
open class SignInMessageFactory(
    private val client: AuthApiClient,
    internal val transport: InternalAuthManager,
    logger: Logger,
    val variant: Int,
) {
    suspend fun buildEthereumMessage(params: EthereumSignInParams): Result<String> {
        val nonceResult = client.fetchEthereumNonce(params.address)
        val res = OutcomeMapper.toResult(nonceResult)
        return if (res.isSuccess) {
            val nonce = res.getOrThrow().nonce
            // Issued At comes from the device's UTC clock at the moment the message is built,
            // while the nonce comes from the server for params.address.
            val issuedAt = Timestamp(Clock.systemUTC().instant()).toString()
            // trimIndent drops the first and last blank lines and the eight spaces shared by every
            // non-blank line, so the text starts with the domain line and the paragraph gaps stay
            // empty lines.
            val message = """
        ${params.domain} wants you to sign in with your Ethereum account:
        ${params.address}

        By signing, you are proving you own this wallet and logging in. This does not initiate a transaction or cost any fees.

        URI: ${params.uri}
        Version: 1
        Chain ID: ${params.chainId}
        Nonce: $nonce
        Issued At: $issuedAt
        Resources:
        - https://privy.io
        """.trimIndent()

            Result.success(message)
        } else {
            // res is not a success here, so exceptionOrNull returns the nonce fetch's error and
            // the !! holds; no message is built in this case.
            Result.failure(res.exceptionOrNull()!!)
        }
    }

    suspend fun buildSolanaMessage(
        params: SolanaSignInParams
    ): Result<String> {
        val nonceResponse = client.fetchSolanaNonce(params.address)
        val res = OutcomeMapper.toResult(nonceResponse)
        return if (res.isSuccess) {
            val nonce = res.getOrThrow().nonce
            val issuedAt = Timestamp(Clock.systemUTC().instant()).toString()
            // Same template shape as the Ethereum message, but the chain ID is fixed to mainnet
            // and the statement names the address instead of talking about fees.
            val message = """
        ${params.domain} wants you to sign in with your Solana account:
        ${params.address}

        You are proving you own ${params.address}.

        URI: ${params.uri}
        Version: 1
        Chain ID: mainnet
        Nonce: $nonce
        Issued At: $issuedAt
        Resources:
        - https://privy.io
        """.trimIndent()

            Result.success(message)
        } else {
            Result.failure(res.exceptionOrNull()!!)
        }
    }

    suspend fun connectEthereum(
        message: String,
        signature: String,
        params: EthereumSignInParams,
        options: RequestOptions?,
    ): Result<EmbeddedWalletUser> {
        // Passes runWithFreshSession a SignInLambda that holds this factory, the signed message,
        // params and options; connectSolana builds the same lambda with 5 in place of 4.
        return this.transport.runWithFreshSession<EmbeddedWalletUser>(SignInLambda(this, message, signature, params, options, null, 4))
    }

    suspend fun connectSolana(
        message: String,
        signature: String,
        params: SolanaSignInParams,
        options: RequestOptions?,
    ): Result<EmbeddedWalletUser> {
        return this.transport.runWithFreshSession<EmbeddedWalletUser>(SignInLambda(this, message, signature, params, options, null, 5))
    }

    /**
     * Unlike connectEthereum, this sends the SiweAuthRequest through loginAndReturnUser at once,
     * without going through runWithFreshSession.
     */
    suspend fun sendEthereumRequest(
        message: String,
        signature: String,
        params: EthereumSignInParams,
        options: RequestOptions?,
    ): Result<EmbeddedWalletUser> {
        // A null options leaves both walletClientType and connectorType null in the body.
        val body =
            EthereumAuthBody(
                message,
                signature,
                params.chainId,
                params.address,
                options?.walletClientType,
                options?.connectorType,
            )
        val request = SiweAuthRequest(body)
        return this.transport.loginAndReturnUser(request)
    }

    @JvmName("sendSolanaRequest") // the plain JVM name its continuation (SuspendCompletionContinuation) re-enters
    suspend fun sendSolanaRequest(
        message: String,
        signature: String,
        params: SolanaSignInParams,
        options: RequestOptions?,
    ): Result<EmbeddedWalletUser> {
        // The Solana body has no chain ID field, unlike the Ethereum body.
        val body =
            SolanaAuthBody(
                message,
                signature,
                params.address,
                options?.walletClientType,
                options?.connectorType,
            )
        val request = SiwsAuthRequest(body)
        return this.transport.loginAndReturnUser(request)
    }
    /**
     * Both routes send a JSON object with a single key, address, for example {"address":"0xabc"};
     * the unlink extension passes an empty string when the address is null.
     */
    suspend fun requestByKind(address: String): Any? {
        return when (variant) {
            0 -> this.transport.linkAccount(LinkAccountRequest("siwe/unlink", buildJsonObject { put("address", address) }))
            else -> this.transport.linkAccount(LinkAccountRequest("siws/unlink", buildJsonObject { put("address", address) }))
        }
    }
}

/** Unlinks the wallet at [address] signed in with this chain's message. */
@Suppress("UNCHECKED_CAST")
suspend fun SignInMessageFactory.unlink(address: String?): Result<EmbeddedWalletUser> = requestByKind(address.orEmpty()) as Result<EmbeddedWalletUser>
