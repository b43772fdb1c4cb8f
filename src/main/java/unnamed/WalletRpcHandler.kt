package unnamed

import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Handles RPC requests by delegating to WalletApiClient.
 */
internal class WalletRpcHandler(
    private val walletApi: WalletApiClient
) : EmbeddedWalletSigner {
    // JSON parser for transaction and typed-data parameters
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Intercept and handle RPC requests.
     *
     * @param request The RPC request to handle.
     * @param signingRequest The signing request carrying the wallet and chain IDs.
     * @param auth The auth token for authentication.
     * @return The result of the RPC request.
     */
    override suspend fun rpcRequest(
        request: RpcRequest,
        signingRequest: SigningRequest,
        auth: String
    ): Result<RpcResult> = handleEthereumRpc(request, signingRequest, auth)

    /**
     * Handle Ethereum RPC methods (eth_sign, eth_signTransaction, eth_sendTransaction, personal_sign, secp256k1_sign, eth_signTypedData_v4)
     *
     * Routes directly to the wallet API.
     */
    private suspend fun handleEthereumRpc(
        request: RpcRequest,
        signingRequest: SigningRequest,
        auth: String
    ): Result<RpcResult> = when (request.method) {
        // eth_sign expects params: [address, messageHexString]
        "eth_sign" -> {
            // Exactly two parameters are required. params[0], the address, is never read.
            if (request.params.size != 2) {
                Result.failure(WalletError("eth_sign requires 2 parameters: [address, message]", false))
            } else {
                val messagePart = request.param(1).orEmpty()
                // Expect a 0x-prefixed hex string and exactly 32 bytes (64 hex chars)
                if (!isHexString(messagePart)) {
                    Result.failure(WalletError("eth_sign requires a hex-encoded message parameter, got: $messagePart", false))
                } else if (messagePart.length != 2 + 32 * 2) { // 0x + 64 hex chars = 66 chars
                    Result.failure(WalletError("eth_sign message parameter must be a 32-byte hex string (66 chars with 0x prefix), got length ${messagePart.length}", false))
                } else {
                    // Build the sign params with the hex string (already 0x-prefixed)
                    val params = WalletApiEthereumSecp256k1SignRpcParams(messagePart)

                    // The wallet ID is checked only after the message passes validation, so a bad
                    // parameter is reported even when the wallet ID is missing too.
                    val walletId = signingRequest.id ?: return Result.failure(
                        WalletError("Wallet ID is required for eth_sign", false)
                    )

                    val data = EthSignRequest(params)
                    val result = walletApi.sendRpcRequest(data, walletId, auth)
                    // A transport or API failure is passed through unchanged. A success with any
                    // payload type other than the one expected for this method becomes a failure.
                    result.fold(
                        onSuccess = { payload ->
                            when (payload) {
                                is WalletApiRpcResponse.EthSecp256k1SignPayload -> {
                                    Result.success(RpcResult(request.method, payload.data.signature))
                                }

                                else -> Result.failure(WalletError("Unexpected response type for eth_sign", false))
                            }
                        },
                        onFailure = { e -> Result.failure(e) }
                    )
                }
            }
        }

        // eth_signTransaction expects params: [transactionObject]
        "eth_signTransaction" -> {
            // An empty params list fails here. Any parameters after the first are ignored.
            val transactionJson = request.param(0)
                ?: return Result.failure(WalletError("eth_signTransaction requires the transaction JSON string as its first parameter", false))

            // Malformed JSON throws out of this function here instead of becoming a failed Result.
            // Unknown keys in the transaction object are ignored by the parser.
            val transaction = json.decodeFromString(EthereumTransactionJson.serializer(), transactionJson)
            val ethTx = EthereumTransactionMapper.map(transaction)
            val params = WalletApiEthereumSignTransactionRpcParams(ethTx)

            val walletId = signingRequest.id ?: return Result.failure(
                WalletError("Wallet ID is required for eth_signTransaction", false)
            )

            // The wallet ID is resolved only after the transaction has been decoded and mapped.
            val data = EthSignTransactionRequest(params)
            val result = walletApi.sendRpcRequest(data, walletId, auth)
            result.fold(
                onSuccess = { payload ->
                    when (payload) {
                        is WalletApiRpcResponse.EthSignTransactionPayload -> {
                            Result.success(RpcResult(request.method, payload.data.signedTransaction))
                        }

                        else -> Result.failure(WalletError("Unexpected response type for eth_signTransaction", false))
                    }
                },
                onFailure = { e -> Result.failure(e) }
            )
        }

        // eth_sendTransaction expects params: [transactionObject]
        "eth_sendTransaction" -> {
            val transactionJson = request.param(0)
                ?: return Result.failure(WalletError("eth_sendTransaction requires the transaction JSON string as its first parameter", false))

            // Malformed JSON throws here, just as in eth_signTransaction. Only the typed-data
            // branch turns a parse error into a failed Result.
            val transaction = json.decodeFromString(EthereumTransactionJson.serializer(), transactionJson)
            val ethTx = EthereumTransactionMapper.map(transaction)

            // eth_sendTransaction requires a chainId
            // First try to get chainId from the transaction object itself
            val chainIdValue = transaction.chainId?.value?.let {
                // The chain ID from the transaction is read as hex with the 0x prefix and as
                // decimal without it, so "0x89" and "137" both give 137. A value that fails to
                // parse counts as absent, and the signing request's chain ID is used instead.
                EthereumTransactionMapper.parseChainId(it)
            }
                ?: // If not in the transaction, fall back to the chainId from the signing request
                signingRequest.chainId?.let { EthereumTransactionMapper.parseChainId(it.removePrefix("eip155:")) }
                ?: return Result.failure(
                    WalletError("Chain ID is required for eth_sendTransaction", false)
                )

            // The chain ID is passed on as CAIP-2, so 137 becomes "eip155:137".
            val chainId = EthereumChainId(caip2 = "eip155:$chainIdValue")

            // The mapped transaction is wrapped together with the resolved chain ID, so the chain
            // ID is always present by this point.
            val data = EthSendTransactionRequest(
                transaction = TransactionWrapper(transaction = ethTx),
                chainId = chainId
            )

            val walletId = signingRequest.id ?: return Result.failure(
                WalletError("Wallet ID is required for eth_sendTransaction", false)
            )

            val result = walletApi.sendRpcRequest(data, walletId, auth)
            result.fold(
                onSuccess = { payload ->
                    when (payload) {
                        is WalletApiRpcResponse.EthSendTransactionPayload -> {
                            // The result value is the transaction ID from the wallet API, not a
                            // signature.
                            Result.success(RpcResult(request.method, payload.data.transactionId))
                        }

                        else -> Result.failure(WalletError("Unexpected response type for eth_sendTransaction", false))
                    }
                },
                onFailure = { e -> Result.failure(e) }
            )
        }

        // personal_sign expects params: [messageHex, address] (address ignored)
        "personal_sign" -> {
            // An empty params list fails here, and any address parameter after the message is
            // ignored.
            val messageHex = request.param(0)
                ?: return Result.failure(WalletError("personal_sign requires a message parameter", false))

            // Determine if the message is in hex format; hex messages are sent without the 0x prefix
            val isHex = isHexString(messageHex)
            val messageToSign = when {
                // A hex message loses its prefix and is sent with HEX encoding, so "0xdeadbeef"
                // goes out as "deadbeef". Anything else, including "0x12g", is sent unchanged as
                // UTF8.
                isHex -> messageHex.removePrefix("0x")
                else -> messageHex
            }

            val params = EthereumPersonalSignParams(
                message = messageToSign,
                encoding = if (isHex) MessageEncoding.HEX else MessageEncoding.UTF8
            )

            val walletId = signingRequest.id ?: return Result.failure(
                WalletError("Wallet ID is required", false)
            )

            val data = EthPersonalSignRequest(params)
            val result = walletApi.sendRpcRequest(data, walletId, auth)
            result.fold(
                onSuccess = { payload ->
                    when (payload) {
                        is WalletApiRpcResponse.EthereumPersonalSign -> {
                            Result.success(RpcResult(request.method, payload.data.signature))
                        }

                        else -> Result.failure(WalletError("Unexpected response type for personal_sign", false))
                    }
                },
                onFailure = { e -> Result.failure(e) }
            )
        }

        // secp256k1_sign expects params: [hash] (hex string starting with 0x)
        "secp256k1_sign" -> {
            val messageHex = request.param(0)
                ?: return Result.failure(WalletError("secp256k1_sign requires a hash parameter", false))

            // Ensure the parameter is hex format
            if (!isHexString(messageHex)) {
                // Any length is accepted here, even "0x" alone, because only the hex form is
                // checked.
                Result.failure(WalletError("secp256k1_sign requires a hex-encoded hash parameter, got: $messageHex", false))
            } else {
                // Build the sign params with the hex string (already 0x-prefixed)
                val params = WalletApiEthereumSecp256k1SignRpcParams(messageHex)

                val walletId = signingRequest.id ?: return Result.failure(
                    WalletError("Wallet ID is required", false)
                )

                val data = EthSignRequest(params)
                val result = walletApi.sendRpcRequest(data, walletId, auth)
                result.fold(
                    onSuccess = { payload ->
                        when (payload) {
                            is WalletApiRpcResponse.EthSecp256k1SignPayload -> {
                                Result.success(RpcResult(request.method, payload.data.signature))
                            }

                            else -> Result.failure(WalletError("Unexpected response type for secp256k1_sign", false))
                        }
                    },
                    onFailure = { e -> Result.failure(e) }
                )
            }
        }

        // eth_signTypedData_v4 expects params: [address, typedDataJson]
        "eth_signTypedData_v4" -> {
            // Exactly two parameters are required. Only params[1] is parsed, and the address is
            // never read.
            if (request.params.size != 2) {
                Result.failure(WalletError("eth_signTypedData_v4 requires only address and typedData JSON string parameters", false))
            } else {
                val typedDataJson = request.param(1).orEmpty()

                // Unlike the transaction branches, a parse error is caught here and its message
                // becomes part of the failure.
                val typedData = try {
                    json.decodeFromString(TypedDataJson.serializer(), typedDataJson)
                } catch (e: Exception) {
                    return Result.failure(WalletError("Failed to parse typedData JSON for eth_signTypedData_v4: ${e.message}", false))
                }

                // The parsed typed data is passed to the wallet API without further checks here.
                val params = EthTypedDataParams(typedData = typedData)

            val walletId = signingRequest.id ?: return Result.failure(
                WalletError("Wallet ID is required for eth_signTypedData_v4", false)
            )

            val data = EthSignTypedDataRequest(params)
            val result = walletApi.sendRpcRequest(data, walletId, auth)
            result.fold(
                onSuccess = { payload ->
                    when (payload) {
                        is WalletApiRpcResponse.EthSignTypedDataPayload -> {
                            Result.success(RpcResult(request.method, payload.data.signature))
                        }

                        else -> Result.failure(WalletError("Unexpected response type for eth_signTypedData_v4", false))
                    }
                },
                onFailure = { e -> Result.failure(e) }
            )
            }
        }

        else -> Result.failure(WalletError("Unsupported Ethereum RPC method: ${request.method}", false))
    }

    /** Parameter [index] as text: strings as they are, objects and arrays as their JSON. */
    private fun RpcRequest.param(index: Int): String? =
        params.getOrNull(index)?.let { if (it is String) it else toJson(it).toString() }

    private fun toJson(value: Any?): JsonElement =
        when (value) {
            null -> JsonNull
            is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
            is List<*> -> JsonArray(value.map { toJson(it) })
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }

    /** A reply value in Base58; values the API sends as base64 are re-encoded. */
    private fun toBase58(value: String, encoding: String?): String =
        if (encoding == "base64") Base58Codec.encode(Base64.getDecoder().decode(value)) else value

    /**
     * Only a lowercase "0x" prefix is accepted, and "0x" alone counts as hex because an empty tail
     * passes the check.
     */
    private fun isHexString(value: String): Boolean =
        value.startsWith("0x") && value.substring(2).all { it.isHexDigit }

    /**
     * Extension property to check if a character is a hexadecimal digit.
     */
    private val Char.isHexDigit: Boolean
        get() = isDigit() || this in 'a'..'f' || this in 'A'..'F'

    /**
     * This sends a Solana signAndSendTransaction. An empty transaction fails before the wallet ID
     * is checked.
     */
    override suspend fun signAndSendSolanaTransaction(
        solanaTransaction: ByteArray,
        network: SolanaCluster,
        signingRequest: SigningRequest,
        auth: String,
        rpcUrl: String,
        options: TransactionOptions?
    ): Result<SolanaSignedResult> {
        // Validate input
        if (solanaTransaction.isEmpty()) {
            return Result.failure(WalletError("Solana signAndSendTransaction requires a non-empty transaction", false))
        }

        // Determine the CAIP-2 network ID from the Solana network
        val caip2Network = when (network) {
            // The when is used as an expression, so every network needs a branch. The server gets
            // the network only as its CAIP-2 string.
            MainnetNetwork -> "solana:5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp"
            DevnetNetwork -> "solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1"
            TestnetNetwork -> "solana:4uhcVJyU9pJkvQyS88uRDiswHXSCkY3z"
        }

        // Convert transaction bytes to base64, the encoding the params name
        val encoded = Base64.getEncoder().encodeToString(solanaTransaction)

        // Build transaction payload
        val params = SolanaTransactionParams(transaction = encoded)

        // The wallet ID is checked after encoding, so its failure never hides an empty-transaction
        // error.
        val walletId = signingRequest.id ?: return Result.failure(
            WalletError("Wallet ID is required", false)
        )

        // Create signAndSendTransaction request with caip2
        val data = SolanaSignAndSendTransactionRequest(
            transaction = params,
            caip2 = caip2Network
        )

        // Send using unified RPC endpoint
        val result = walletApi.sendRpcRequest(data, walletId, auth)

        return result.fold(
            onSuccess = { payload ->
                when (payload) {
                    is WalletApiRpcResponse.SolanaSignAndSendTransactionPayload -> {
                        // Both the hash and the caip2 come from the response, not from the
                        // request.
                        Result.success(
                            SolanaSignedResult(
                                signature = payload.data.hash,
                                caip2 = payload.data.caip2
                            )
                        )
                    }

                    else -> Result.failure(WalletError("Unexpected response type for signAndSendTransaction", false))
                }
            },
            onFailure = { e -> Result.failure(e) }
        )
    }

    /**
     * This sends a Solana signMessage with the payload encoded as base58. An empty message fails
     * before the wallet ID is checked.
     */
    override suspend fun signSolanaMessage(
        signingRequest: SigningRequest,
        auth: String,
        payload: ByteArray
    ): Result<SignMessageResponse> {
        // Validate input
        if (payload.isEmpty()) {
            return Result.failure(WalletError("Solana signMessage requires a non-empty message", false))
        }

        // Convert message bytes to base64, the encoding the params name
        val encoded = Base64.getEncoder().encodeToString(payload)

        // Build message payload
        val data = SolanaMessageParams(message = encoded)

        val walletId = signingRequest.id ?: return Result.failure(
            WalletError("Wallet ID is required", false)
        )

        // Create signMessage request
        val msg = SolanaSignMessageRequest(data)

        // Send using unified RPC endpoint
        val result = walletApi.sendRpcRequest(msg, walletId, auth)

        return result.fold(
            onSuccess = { response ->
                when (response) {
                    is WalletApiRpcResponse.SolanaSignMessagePayload -> {
                        // Only the signature from the response is returned, in Base58 like the
                        // on-device signer's.
                        Result.success(SignMessageResponse(signature = toBase58(response.data.signature, response.data.encoding)))
                    }

                    else -> Result.failure(WalletError("Unexpected response type for signMessage", false))
                }
            },
            onFailure = { e -> Result.failure(e) }
        )
    }

    /**
     * This sends a Solana signTransaction with the serialized bytes encoded as base58. An empty
     * payload fails before the wallet ID is checked.
     */
    override suspend fun signSolanaTransaction(
        signingRequest: SigningRequest,
        auth: String,
        payload: ByteArray
    ): Result<SignedTransactionResult> {
        // Validate input
        if (payload.isEmpty()) {
            return Result.failure(WalletError("Solana signTransaction requires a non-empty transaction", false))
        }

        // Convert serialized transaction bytes to base64, the encoding the params name
        val encoded = Base64.getEncoder().encodeToString(payload)

        // Build transaction payload
        val params = WalletApiSolanaSignTransactionRpcParams(encoded)

        val walletId = signingRequest.id ?: return Result.failure(
            WalletError("Wallet ID is required", false)
        )

        // Create signTransaction request
        val request = SolanaSignTransaction(params)

        // Send using unified RPC endpoint
        val result = walletApi.sendRpcRequest(request, walletId, auth)

        return result.fold(
            onSuccess = { response ->
                when (response) {
                    is WalletApiRpcResponse.SolanaSignTransactionPayload -> {
                        // The signed transaction is returned in Base58, like the on-device signer's.
                        Result.success(
                            SignedTransactionResult(
                                signedTransaction = toBase58(response.data.signedTransaction, response.data.encoding)
                            )
                        )
                    }

                    else -> Result.failure(WalletError("Unexpected response type for signTransaction", false))
                }
            },
            onFailure = { e -> Result.failure(e) }
        )
    }

}
