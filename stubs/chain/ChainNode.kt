/*
 * Serves EVM and Solana JSON-RPC calls from in-memory state. handle routes each POST by its path
 * to an EvmState or SolanaState, which is created on first use, and answer wraps each result or
 * error in a JSON-RPC reply. Unlike real nodes, an account not yet touched starts with startingWei
 * or startingLamports instead of zero. Each sent transaction is confirmed at once in a new block
 * or slot.
 */
package chain

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the chain JSON-RPC nodes (not SDK code): a plain JSON-RPC 2.0 server on 127.0.0.1
 * answering EVM chains under `/rpc/evm/<chainId>` and Solana clusters under
 * `/rpc/solana/<cluster>`, the paths the SDK uses while its base-URL setting is set. It keeps
 * balances, nonces and transactions in memory, checks the signatures of what it is sent, and
 * gives sent transactions their real hash (EVM) or first signature (Solana) as id.
 *
 * Mount it on the server the base-URL setting points at with [attach], or run it alone with
 * [start].
 */
class ChainNode {
    /** An error answer: the JSON-RPC error code and message. */
    class RpcError(val code: Int, message: String) : RuntimeException(message)

    private val evmChains = ConcurrentHashMap<Int, EvmState>()
    private val solanaClusters = ConcurrentHashMap<String, SolanaState>()
    private val random = SecureRandom()
    private var server: HttpServer? = null

    /** Wei each EVM address starts with. */
    @Volatile
    var startingWei: BigInteger = BigInteger.TEN.pow(20)

    /** Lamports each Solana account starts with. */
    @Volatile
    var startingLamports: Long = 10_000_000_000L

    /** Serves `/rpc/` on [server]. */
    fun attach(server: HttpServer) {
        server.createContext("/rpc/") { handle(it) }
    }

    /** Starts listening on 127.0.0.1 at a free port; returns the base URL (`http://127.0.0.1:<port>`). */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        attach(server)
        server.start()
        this.server = server
        return "http://127.0.0.1:${server.address.port}"
    }

    fun stop() {
        server?.stop(0)
    }

    /** Answers one HTTP request: a JSON-RPC call or batch at `/rpc/evm/<id>` or `/rpc/solana/<cluster>`. */
    fun handle(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split('/')
        val answer: String = try {
            if (exchange.requestMethod != "POST" || parts.size < 3 || parts[0] != "rpc") {
                send(exchange, 404, JSONObject().put("error", "not found").toString())
                return
            }
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val dispatch: (JSONObject) -> JSONObject = when (parts[1]) {
                "evm" -> { call -> answer(call) { evm(parts[2].toInt()).call(call.getString("method"), call.optJSONArray("params") ?: JSONArray()) } }
                "solana" -> { call -> answer(call) { solana(parts[2]).call(call.getString("method"), call.optJSONArray("params") ?: JSONArray()) } }
                else -> {
                    send(exchange, 404, JSONObject().put("error", "unknown chain family").toString())
                    return
                }
            }
            // An empty batch gets an empty array back, whereas JSON-RPC 2.0 calls for a single
            // error object.
            if (text.trimStart().startsWith("[")) {
                val batch = JSONArray(text)
                JSONArray((0 until batch.length()).map { dispatch(batch.getJSONObject(it)) }).toString()
            } else {
                dispatch(JSONObject(text)).toString()
            }
        } catch (e: Exception) {
            JSONObject().put("jsonrpc", "2.0").put("id", JSONObject.NULL)
                .put("error", JSONObject().put("code", -32700).put("message", "Parse error: ${e.message}")).toString()
        }
        send(exchange, 200, answer)
    }

    private fun answer(call: JSONObject, body: () -> Any?): JSONObject {
        val reply = JSONObject().put("jsonrpc", "2.0").put("id", call.opt("id") ?: JSONObject.NULL)
        return try {
            reply.put("result", body() ?: JSONObject.NULL)
        } catch (e: RpcError) {
            reply.put("error", JSONObject().put("code", e.code).put("message", e.message))
        } catch (e: Exception) {
            reply.put("error", JSONObject().put("code", -32602).put("message", "Invalid params: ${e.message}"))
        }
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun evm(chainId: Int): EvmState = evmChains.getOrPut(chainId) { EvmState(chainId) }

    fun solana(cluster: String): SolanaState = solanaClusters.getOrPut(cluster) { SolanaState(cluster) }

    /** One EVM chain: accounts, sent transactions and a block counter that moves with each one. */
    inner class EvmState(val chainId: Int) {
        private val balances = ConcurrentHashMap<String, BigInteger>()
        private val nonces = ConcurrentHashMap<String, BigInteger>()
        private val transactions = ConcurrentHashMap<String, JSONObject>()
        private val receipts = ConcurrentHashMap<String, JSONObject>()
        @Volatile private var blockNumber = BigInteger.valueOf(1000)
        val gasPrice: BigInteger = BigInteger.valueOf(1_000_000_000L)

        fun balance(address: String): BigInteger = balances[address.lowercase()] ?: startingWei

        fun nonce(address: String): BigInteger = nonces[address.lowercase()] ?: BigInteger.ZERO

        /**
         * Unlike an Ethereum node, eth_call and eth_getCode always answer "0x", and
         * eth_getBlockByNumber ignores its arguments and describes the current block with no
         * transactions. eth_estimateGas answers 100000 when data is present and 21000 otherwise,
         * without running anything.
         */
        @Synchronized
        fun call(method: String, params: JSONArray): Any? =
            when (method) {
                "eth_chainId" -> EthCrypto.quantityHex(BigInteger.valueOf(chainId.toLong()))
                "net_version" -> chainId.toString()
                "eth_blockNumber" -> EthCrypto.quantityHex(blockNumber)
                "eth_gasPrice" -> EthCrypto.quantityHex(gasPrice)
                "eth_maxPriorityFeePerGas" -> EthCrypto.quantityHex(BigInteger.valueOf(100_000_000L))
                "eth_getBalance" -> EthCrypto.quantityHex(balance(params.getString(0)))
                "eth_getTransactionCount" -> EthCrypto.quantityHex(nonce(params.getString(0)))
                "eth_estimateGas" -> {
                    val tx = params.optJSONObject(0) ?: JSONObject()
                    val data = tx.optString("data", tx.optString("input", "0x"))
                    EthCrypto.quantityHex(BigInteger.valueOf(if (data.length > 2) 100_000L else 21_000L))
                }
                "eth_call" -> "0x"
                "eth_getCode" -> "0x"
                "eth_getBlockByNumber" -> JSONObject().put("number", EthCrypto.quantityHex(blockNumber))
                    .put("hash", "0x" + EthCrypto.hex(EthCrypto.keccak(blockNumber.toByteArray())))
                    .put("baseFeePerGas", EthCrypto.quantityHex(gasPrice)).put("transactions", JSONArray())
                "eth_getTransactionByHash" -> transactions[params.getString(0).lowercase()]
                "eth_getTransactionReceipt" -> receipts[params.getString(0).lowercase()]
                "eth_sendRawTransaction" -> sendRaw(EthCrypto.unhex(params.getString(0)))
                else -> throw RpcError(-32601, "Method not found: $method")
            }

        /** Checks the signed transaction [raw] (legacy or EIP-1559), applies it and returns its hash. */
        private fun sendRaw(raw: ByteArray): String {
            val typed = (raw[0].toInt() and 0xff) < 0x80
            @Suppress("UNCHECKED_CAST")
            val fields = EthCrypto.unrlp(if (typed) raw.copyOfRange(1, raw.size) else raw) as List<Any>
            fun q(i: Int) = BigInteger(1, fields[i] as ByteArray)
            val txChainId: BigInteger?
            val nonce: BigInteger
            val fee: BigInteger
            val gas: BigInteger
            val to: ByteArray
            val value: BigInteger
            val data: ByteArray
            val recId: Int
            val signingHash: ByteArray
            val r: BigInteger
            val s: BigInteger
            if (typed) {
                // Only type 2 is accepted, while Ethereum nodes also take other typed transactions
                // such as type 1.
                if (raw[0].toInt() != 2) throw RpcError(-32000, "Unsupported transaction type ${raw[0]}")
                if (fields.size != 12) throw RpcError(-32000, "Invalid EIP-1559 transaction")
                txChainId = q(0); nonce = q(1); fee = q(3); gas = q(4)
                to = fields[5] as ByteArray; value = q(6); data = fields[7] as ByteArray
                recId = q(9).toInt(); r = q(10); s = q(11)
                signingHash = EthCrypto.keccak(byteArrayOf(2) + EthCrypto.rlp(fields.subList(0, 9)))
            } else {
                if (fields.size != 9) throw RpcError(-32000, "Invalid legacy transaction")
                nonce = q(0); fee = q(1); gas = q(2); to = fields[3] as ByteArray; value = q(4); data = fields[5] as ByteArray
                val v = q(6); r = q(7); s = q(8)
                if (v >= BigInteger.valueOf(35)) {
                    txChainId = v.subtract(BigInteger.valueOf(35)).shiftRight(1)
                    recId = v.subtract(BigInteger.valueOf(35)).toInt() and 1
                    signingHash = EthCrypto.keccak(EthCrypto.rlp(fields.subList(0, 6) + listOf(EthCrypto.minimal(txChainId), ByteArray(0), ByteArray(0))))
                } else {
                    txChainId = null
                    recId = v.toInt() - 27
                    signingHash = EthCrypto.keccak(EthCrypto.rlp(fields.subList(0, 6)))
                }
            }
            if (txChainId != null && txChainId != BigInteger.valueOf(chainId.toLong())) {
                throw RpcError(-32000, "Invalid chain id $txChainId for chain $chainId")
            }
            val publicKey = EthCrypto.recover(signingHash, r, s, recId) ?: throw RpcError(-32000, "Invalid signature")
            val from = EthCrypto.address(publicKey)
            val expectedNonce = nonce(from)
            if (nonce != expectedNonce) throw RpcError(-32000, "Nonce ${nonce} does not match the account's next nonce $expectedNonce")
            val cost = value.add(gas.multiply(fee))
            if (balance(from) < cost) throw RpcError(-32000, "Insufficient funds for gas * price + value")
            val hash = "0x" + EthCrypto.hex(EthCrypto.keccak(raw))
            val toAddress = if (to.isEmpty()) null else "0x" + EthCrypto.hex(to)
            val gasUsed = if (data.isEmpty()) BigInteger.valueOf(21_000) else gas.min(BigInteger.valueOf(100_000))
            // No code is run, and the sender pays gasUsed times the fee field. For EIP-1559 that
            // field is maxFeePerGas, whereas Ethereum charges the lower effective price of base
            // fee plus tip.
            balances[from] = balance(from).subtract(value).subtract(gasUsed.multiply(fee))
            toAddress?.let { balances[it] = balance(it).add(value) }
            nonces[from] = nonce.add(BigInteger.ONE)
            blockNumber = blockNumber.add(BigInteger.ONE)
            transactions[hash] = JSONObject().put("hash", hash).put("from", from).put("to", toAddress ?: JSONObject.NULL)
                .put("nonce", EthCrypto.quantityHex(nonce)).put("value", EthCrypto.quantityHex(value))
                .put("gas", EthCrypto.quantityHex(gas)).put("input", "0x" + EthCrypto.hex(data))
                .put("blockNumber", EthCrypto.quantityHex(blockNumber)).put("chainId", EthCrypto.quantityHex(BigInteger.valueOf(chainId.toLong())))
            receipts[hash] = JSONObject().put("transactionHash", hash).put("from", from).put("to", toAddress ?: JSONObject.NULL)
                .put("status", "0x1").put("blockNumber", EthCrypto.quantityHex(blockNumber))
                .put("gasUsed", EthCrypto.quantityHex(gasUsed)).put("effectiveGasPrice", EthCrypto.quantityHex(fee))
                .put("logs", JSONArray())
            println("chain $chainId: transaction $hash from $from to $toAddress value $value")
            return hash
        }
    }

    /** One Solana cluster: balances, issued blockhashes and confirmed transactions. */
    inner class SolanaState(val cluster: String) {
        private val balances = ConcurrentHashMap<String, Long>()
        private val blockhashes = ConcurrentHashMap<String, Long>()
        private val signatures = ConcurrentHashMap<String, Long>()
        @Volatile private var slot = 1000L

        fun balance(address: String): Long = balances[address] ?: startingLamports

        /**
         * Unlike a Solana node, getVersion is a fixed value, getBlockHeight equals the slot, and
         * every known signature is reported as finalized with null confirmations.
         */
        @Synchronized
        fun call(method: String, params: JSONArray): Any? =
            when (method) {
                "getHealth" -> "ok"
                "getVersion" -> JSONObject().put("solana-core", "1.18.0")
                "getSlot" -> slot
                "getBlockHeight" -> slot
                "getBalance" -> context().put("value", balance(params.getString(0)))
                "getLatestBlockhash", "getRecentBlockhash" -> {
                    val hash = SolanaCrypto.base58(ByteArray(32).also { random.nextBytes(it) })
                    // Issued blockhashes never expire here, whereas on Solana they stop being
                    // valid after lastValidBlockHeight.
                    blockhashes[hash] = slot
                    context().put(
                        "value",
                        JSONObject().put("blockhash", hash).put("lastValidBlockHeight", slot + 150)
                            .put("feeCalculator", JSONObject().put("lamportsPerSignature", FEE)),
                    )
                }
                "isBlockhashValid" -> context().put("value", blockhashes.containsKey(params.getString(0)))
                "getFeeForMessage" -> context().put("value", FEE)
                "sendTransaction" -> send(params.getString(0), params.optJSONObject(1)?.optString("encoding", "base58") ?: "base58")
                "getSignatureStatuses" -> {
                    val list = params.getJSONArray(0)
                    context().put(
                        "value",
                        JSONArray((0 until list.length()).map { i ->
                            signatures[list.getString(i)]?.let {
                                JSONObject().put("slot", it).put("confirmations", JSONObject.NULL).put("err", JSONObject.NULL)
                                    .put("confirmationStatus", "finalized")
                            } ?: JSONObject.NULL
                        }),
                    )
                }
                "getTransaction" -> signatures[params.getString(0)]?.let { JSONObject().put("slot", it).put("meta", JSONObject().put("err", JSONObject.NULL)) }
                else -> throw RpcError(-32601, "Method not found: $method")
            }

        private fun context() = JSONObject().put("context", JSONObject().put("slot", slot))

        /** Checks every required signature and the blockhash, charges the fee, returns the first signature. */
        private fun send(encoded: String, encoding: String): String {
            val bytes = if (encoding == "base64") Base64.getDecoder().decode(encoded) else SolanaCrypto.unbase58(encoded)
            val tx = SolanaCrypto.parseTransaction(bytes)
            if (tx.signatures.isEmpty() || !tx.verify()) {
                throw RpcError(-32003, "Transaction signature verification failure")
            }
            val blockhash = SolanaCrypto.base58(tx.recentBlockhash)
            if (!blockhashes.containsKey(blockhash)) throw RpcError(-32002, "Blockhash not found")
            val signature = SolanaCrypto.base58(tx.signatures[0])
            if (signatures.containsKey(signature)) throw RpcError(-32002, "This transaction has already been processed")
            val payer = SolanaCrypto.base58(tx.accountKeys[0])
            val fee = FEE * tx.requiredSignatures
            if (balance(payer) < fee) throw RpcError(-32002, "Insufficient funds for fee")
            // Only the fee is charged. The transaction's instructions are never run, so transfers
            // move no lamports.
            balances[payer] = balance(payer) - fee
            slot += 1
            signatures[signature] = slot
            println("solana $cluster: transaction $signature from $payer")
            return signature
        }
    }

    companion object {
        const val FEE = 5000L
    }
}
