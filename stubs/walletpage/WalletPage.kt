package walletpage

import chain.EthCrypto
import chain.SolanaCrypto
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URI
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the embedded-wallet page (not SDK code): what the page does for each message the
 * SDK posts to it, for real. Each user's wallets come from one random seed kept here per user
 * (the page's recovery store); a device holds the seeds of the users created or recovered on it.
 * Ethereum wallets are secp256k1 keys, Solana wallets Ed25519 keys, both derived per HD index
 * from the seed. One [WalletPage] is one loaded page: it knows the page's access token, MFA token
 * and which users' wallets are unlocked (connected) in it.
 *
 * Messages are `{"id", "kind", "data"}`; replies `{"id", "kind", "data"}` or
 * `{"id", "kind", "error": {"code", "message"}}`.
 *
 * @param baseUrl scheme, host and port the page was loaded from: the backend that new wallets are
 * linked at and, for chains without their own RPC URL, the chain node (`/rpc/evm/<chainId>`)
 */
class WalletPage(val baseUrl: String) {
    /** A wallet of one user: chain family, HD index, address and key material. */
    class WalletKey(val chainType: String, val index: Int, val address: String, val secret: ByteArray)

    /** One user's seed and the wallets created from it; the first one is the entropy's id. */
    class Vault(val seed: ByteArray) {
        val wallets = mutableListOf<WalletKey>()
        val delegated = mutableSetOf<String>()
        val entropyId: String? get() = wallets.firstOrNull()?.address
    }

    /** Error answers carry the page's code. */
    class PageError(val code: String, message: String) : RuntimeException(message)

    /** Set by the SDK (`window.accessToken`). */
    @Volatile
    var accessToken: String? = null

    @Volatile
    private var mfaToken: String? = null
    private val connectedUsers = ConcurrentHashMap.newKeySet<String>()

    /** Answers one message. */
    fun handle(message: String): String {
        val request = JSONObject(message)
        val id = request.optString("id")
        val kind = request.optString("kind")
        val reply = JSONObject().put("id", id).put("kind", kind)
        return try {
            val data = request.opt("data").takeUnless { it == JSONObject.NULL }
            reply.put("data", answer(kind, data as? JSONObject ?: JSONObject())).toString()
        } catch (e: PageError) {
            reply.put("error", JSONObject().put("code", e.code).put("message", e.message)).toString()
        } catch (e: Exception) {
            reply.put("error", JSONObject().put("code", "unknown_error").put("message", e.toString())).toString()
        }
    }

    private fun answer(kind: String, data: JSONObject): JSONObject =
        when (kind) {
            "iframe:ready" -> JSONObject()
            "mfa:set-token" -> {
                userOf(data.getString("accessToken"))
                mfaToken = data.getString("mfaToken")
                JSONObject()
            }
            "mfa:clear" -> {
                mfaToken = null
                JSONObject()
            }
            "wallet:create" -> create(data.getString("accessToken"), "ethereum")
            "solana-wallet:create" -> create(data.getString("accessToken"), "solana")
            "wallets:add" -> addWallet(data)
            "wallets:connect" -> connect(data)
            "wallets:recover" -> recover(data)
            "delegated-actions:consent" -> delegate(data)
            "wallets:rpc" -> rpc(data)
            else -> throw PageError("unsupported_request", "The page does not serve $kind")
        }

    // ---- creation, connection, recovery ----

    private fun create(token: String, chainType: String): JSONObject {
        val userId = userOf(token)
        val vault = synchronized(vaults) {
            val vault = vaults.getOrPut(userId) { Vault(ByteArray(32).also { random.nextBytes(it) }) }
            if (vault.wallets.any { it.chainType == chainType && it.index == 0 }) {
                throw PageError("embedded_wallet_already_exists", "The user already has an embedded $chainType wallet")
            }
            vault
        }
        device.add(userId)
        connectedUsers.add(userId)
        return created(token, vault, derive(vault, chainType, 0))
    }

    private fun addWallet(data: JSONObject): JSONObject {
        val token = data.getString("accessToken")
        val userId = userOf(token)
        val vault = vaults[userId] ?: throw PageError("wallet_not_found", "The user has no embedded wallet")
        if (vault.entropyId != data.getString("entropyId")) {
            throw PageError("invalid_entropy_id", "The entropy id is not the user's primary wallet")
        }
        unlocked(userId)
        val chainType = data.getString("chainType")
        val index = data.getInt("walletIndex")
        synchronized(vault) {
            if (vault.wallets.any { it.chainType == chainType && it.index == index }) {
                throw PageError("embedded_wallet_already_exists", "A $chainType wallet at index $index exists")
            }
        }
        return created(token, vault, derive(vault, chainType, index))
    }

    private fun created(token: String, vault: Vault, key: WalletKey): JSONObject {
        synchronized(vault) { vault.wallets.add(key) }
        linkWallet(
            baseUrl,
            token,
            JSONObject().put("address", key.address).put("chain_type", key.chainType).put("wallet_index", key.index)
                .put("chain_id", if (key.chainType == "solana") "solana:mainnet" else "eip155:1")
                .put("imported", false).put("recovery_method", "automatic"),
        )
        println("wallet page: created ${key.chainType} wallet ${key.address} (index ${key.index})")
        return JSONObject().put("address", key.address).put("chainType", key.chainType).put("walletIndex", key.index)
    }

    private fun connect(data: JSONObject): JSONObject {
        val userId = userOf(data.getString("accessToken"))
        val wallet = data.getJSONObject("wallet")
        val address = wallet.getString("address")
        val vault = vaults[userId]
        if (vault == null || vault.wallets.none { it.address.equals(address, ignoreCase = true) }) {
            throw PageError("wallet_not_found", "Wallet $address is not a wallet of this user")
        }
        if (userId !in device) throw PageError("wallet_not_on_device", "The wallet's key is not on this device")
        connectedUsers.add(userId)
        return JSONObject().put("publicKey", address)
    }

    private fun recover(data: JSONObject): JSONObject {
        val userId = userOf(data.getString("accessToken"))
        val vault = vaults[userId] ?: throw PageError("wallet_not_found", "The user has no wallet to recover")
        val entropy = data.optString("recoveryData")
        if (entropy.isNotEmpty() && !entropy.equals(vault.entropyId, ignoreCase = true)) {
            throw PageError("recovery_failed", "The recovery data does not match the user's wallet")
        }
        device.add(userId)
        return JSONObject()
    }

    private fun delegate(data: JSONObject): JSONObject {
        val userId = userOf(data.getString("accessToken"))
        val vault = vaults[userId] ?: throw PageError("wallet_not_found", "The user has no embedded wallet")
        unlocked(userId)
        val addresses = listOf(data.getJSONObject("primary").getString("address")) +
            data.getJSONArray("wallets").let { list -> (0 until list.length()).map { list.getJSONObject(it).getString("address") } }
        addresses.forEach { address ->
            if (vault.wallets.none { it.address.equals(address, ignoreCase = true) }) {
                throw PageError("wallet_not_found", "Wallet $address is not a wallet of this user")
            }
        }
        val keys = synchronized(vault) { vault.wallets.filter { key -> addresses.any { it.equals(key.address, ignoreCase = true) } } }
        delegateWallets(baseUrl, data.getString("accessToken"), keys)
        synchronized(vault) { vault.delegated.addAll(addresses) }
        return JSONObject()
    }

    // ---- signing ----

    private fun rpc(data: JSONObject): JSONObject {
        val wallet = data.getJSONObject("wallet")
        val address = wallet.getString("address")
        val (userId, key) = findKey(address)
        unlocked(userId)
        checkMfa(userId)
        val request = data.getJSONObject("request")
        return when (request.getString("type")) {
            "signMessage" -> {
                val message = Base64.getDecoder().decode(request.getJSONObject("params").getString("message"))
                val signature = if (key.chainType == "solana") {
                    SolanaCrypto.base58(SolanaCrypto.sign(key.secret, message))
                } else {
                    EthCrypto.sign(EthCrypto.personalMessageHash(message), BigInteger(1, key.secret)).toHex()
                }
                JSONObject().put("result", JSONObject().put("signature", signature))
            }
            "rpc" -> {
                val method = request.getString("method")
                val params = request.optJSONArray("params") ?: JSONArray()
                val value = if (key.chainType == "ethereum") ethereum(key, method, params, wallet) else solana(key, method, params)
                JSONObject().put("result", JSONObject().put("method", method).put("value", value))
            }
            else -> throw PageError("unsupported_request", "Unknown wallet request ${request.getString("type")}")
        }
    }

    private fun ethereum(key: WalletKey, method: String, params: JSONArray, wallet: JSONObject): String {
        val privateKey = BigInteger(1, key.secret)
        return when (method) {
            "personal_sign" -> EthCrypto.sign(EthCrypto.personalMessageHash(messageBytes(params.getString(0))), privateKey).toHex()
            "eth_sign" -> EthCrypto.sign(EthCrypto.personalMessageHash(messageBytes(params.getString(1))), privateKey).toHex()
            "secp256k1_sign" -> EthCrypto.sign(EthCrypto.unhex(params.getString(0)), privateKey).toHex()
            "eth_signTypedData_v4" -> {
                val typed = params.get(1).let { if (it is JSONObject) it else JSONObject(it.toString()) }
                EthCrypto.sign(EthCrypto.typedDataHash(typed), privateKey).toHex()
            }
            "eth_signTransaction" -> signTransaction(key, transactionOf(params), wallet).first
            "eth_sendTransaction" -> {
                val (raw, rpcUrl) = signTransaction(key, transactionOf(params), wallet)
                chainCall(rpcUrl, "eth_sendRawTransaction", JSONArray().put(raw)).toString()
            }
            else -> throw PageError("unsupported_method", "The wallet does not answer $method")
        }
    }

    private fun solana(key: WalletKey, method: String, params: JSONArray): String =
        when (method) {
            "signMessage" -> SolanaCrypto.base58(SolanaCrypto.sign(key.secret, Base64.getDecoder().decode(params.getString(0))))
            else -> throw PageError("unsupported_method", "The wallet does not answer $method")
        }

    private fun transactionOf(params: JSONArray): JSONObject =
        params.get(0).let { if (it is JSONObject) it else JSONObject(it.toString()) }

    private fun messageBytes(message: String): ByteArray =
        if (message.startsWith("0x") && message.length % 2 == 0 && message.drop(2).all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) {
            EthCrypto.unhex(message)
        } else {
            message.toByteArray()
        }

    /**
     * Fills the transaction's gaps from the chain (nonce, gas, fees) and signs it as EIP-1559;
     * returns the raw transaction and the RPC URL of its chain.
     */
    private fun signTransaction(key: WalletKey, tx: JSONObject, wallet: JSONObject): Pair<String, String> {
        val from = tx.optString("from", key.address)
        if (!from.equals(key.address, ignoreCase = true)) throw PageError("invalid_from", "The transaction is not from $from's wallet")
        val chainId = EthCrypto.quantity(tx.opt("chainId"))
            ?: wallet.optString("chainId").takeIf { it.isNotEmpty() }?.removePrefix("eip155:")?.let { EthCrypto.quantity(it) }
            ?: BigInteger.ONE
        val rpcUrl = wallet.optString("rpcUrl").takeIf { it.isNotEmpty() } ?: "$baseUrl/rpc/evm/$chainId"
        val nonce = EthCrypto.quantity(tx.opt("nonce"))
            ?: EthCrypto.quantity(chainCall(rpcUrl, "eth_getTransactionCount", JSONArray().put(key.address).put("pending")))!!
        val to = tx.optString("to").takeIf { it.isNotEmpty() && it != "null" }
        val value = EthCrypto.quantity(tx.opt("value")) ?: BigInteger.ZERO
        val input = tx.optString("data", tx.optString("input", "0x"))
        val gas = EthCrypto.quantity(tx.opt("gas") ?: tx.opt("gasLimit"))
            ?: EthCrypto.quantity(
                chainCall(rpcUrl, "eth_estimateGas", JSONArray().put(JSONObject().put("from", key.address).put("to", to ?: JSONObject.NULL).put("value", EthCrypto.quantityHex(value)).put("data", input))),
            )!!
        val gasPrice = EthCrypto.quantity(tx.opt("gasPrice"))
        val maxFee = EthCrypto.quantity(tx.opt("maxFeePerGas")) ?: gasPrice
            ?: EthCrypto.quantity(chainCall(rpcUrl, "eth_gasPrice", JSONArray()))!!
        val maxPriority = EthCrypto.quantity(tx.opt("maxPriorityFeePerGas")) ?: gasPrice ?: maxFee.min(BigInteger.valueOf(100_000_000L))
        val fields = listOf<Any>(
            EthCrypto.minimal(chainId), EthCrypto.minimal(nonce), EthCrypto.minimal(maxPriority), EthCrypto.minimal(maxFee),
            EthCrypto.minimal(gas), to?.let { EthCrypto.unhex(it) } ?: ByteArray(0), EthCrypto.minimal(value),
            EthCrypto.unhex(input), emptyList<Any>(),
        )
        val signature = EthCrypto.sign(EthCrypto.keccak(byteArrayOf(2) + EthCrypto.rlp(fields)), BigInteger(1, key.secret))
        val signed = fields + listOf(EthCrypto.minimal(BigInteger.valueOf(signature.recId.toLong())), EthCrypto.minimal(signature.r), EthCrypto.minimal(signature.s))
        return ("0x" + EthCrypto.hex(byteArrayOf(2) + EthCrypto.rlp(signed))) to rpcUrl
    }

    // ---- users, keys, MFA ----

    private fun findKey(address: String): Pair<String, WalletKey> {
        for ((userId, vault) in vaults) {
            synchronized(vault) {
                vault.wallets.firstOrNull { it.address.equals(address, ignoreCase = true) }?.let { return userId to it }
            }
        }
        throw PageError("wallet_not_found", "No wallet $address on this page")
    }

    private fun unlocked(userId: String) {
        if (userId !in device) throw PageError("wallet_not_on_device", "The wallet's key is not on this device")
        if (userId !in connectedUsers) throw PageError("wallet_not_connected", "The wallet is not connected")
    }

    private fun checkMfa(userId: String) {
        if (!mfaRequired(userId)) return
        val token = mfaToken
        if (token.isNullOrEmpty() || !mfaTokenValid(userId, token)) {
            throw PageError("mfa_required", "MFA verification is required for this action")
        }
    }

    /** The user id (`sub`) of an unexpired access token. */
    private fun userOf(token: String): String {
        val parts = token.split(".")
        if (parts.size != 3) throw PageError("invalid_access_token", "The access token is not a JWT")
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(parts[1])))
        if (claims.has("exp") && claims.getLong("exp") < System.currentTimeMillis() / 1000) {
            throw PageError("expired_access_token", "The access token has expired")
        }
        return claims.optString("sub").takeIf { it.isNotEmpty() } ?: throw PageError("invalid_access_token", "No subject")
    }

    private fun derive(vault: Vault, chainType: String, index: Int): WalletKey {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(vault.seed, "HmacSHA256"))
        val material = mac.doFinal("$chainType:$index".toByteArray())
        return if (chainType == "solana") {
            WalletKey(chainType, index, SolanaCrypto.base58(SolanaCrypto.publicKey(material)), material)
        } else {
            val privateKey = EthCrypto.privateKeyOf(material)
            WalletKey(chainType, index, EthCrypto.addressOf(privateKey), EthCrypto.pad32(privateKey))
        }
    }

    companion object {
        private val random = SecureRandom()

        /** User id to that user's seed and wallets. */
        @JvmStatic
        val vaults = ConcurrentHashMap<String, Vault>()

        /** Users whose seed is on this device. */
        @JvmStatic
        val device: MutableSet<String> = ConcurrentHashMap.newKeySet()

        /** Whether signing for this user needs a verified MFA token (set by the host). */
        @JvmStatic
        @Volatile
        var mfaRequired: (userId: String) -> Boolean = { false }

        /** Whether [mfaToken] is a valid MFA token of the user (set by the host). */
        @JvmStatic
        @Volatile
        var mfaTokenValid: (userId: String, mfaToken: String) -> Boolean = { _, token -> token.isNotEmpty() }

        /**
         * Links a new wallet to the token's user at the backend; by default
         * `POST {baseUrl}/api/v1/embedded_wallets` with the bearer token and the wallet JSON
         * (`address`, `chain_type`, `wallet_index`, `chain_id`, `imported`, `recovery_method`).
         */
        @JvmStatic
        @Volatile
        var linkWallet: (baseUrl: String, accessToken: String, wallet: JSONObject) -> Unit = { base, token, wallet ->
            val (status, body) = post("$base/api/v1/embedded_wallets", wallet.toString(), token)
            if (status !in 200..299) throw PageError("wallet_link_failed", "The backend refused the new wallet ($status): $body")
        }

        /**
         * Hands the consented wallets' keys to the server-side signer; by default
         * `POST {baseUrl}/api/v1/embedded_wallets/delegate` with the bearer token and
         * `{"wallets": [{"address", "chain_type", "wallet_index", "private_key"}]}` (hex secp256k1
         * key or hex Ed25519 seed).
         */
        @JvmStatic
        @Volatile
        var delegateWallets: (baseUrl: String, accessToken: String, keys: List<WalletKey>) -> Unit = { base, token, keys ->
            val body = JSONObject().put(
                "wallets",
                JSONArray(keys.map {
                    JSONObject().put("address", it.address).put("chain_type", it.chainType).put("wallet_index", it.index)
                        .put("private_key", EthCrypto.hex(it.secret))
                }),
            )
            val (status, text) = post("$base/api/v1/embedded_wallets/delegate", body.toString(), token)
            if (status !in 200..299) throw PageError("delegation_failed", "The backend refused the delegation ($status): $text")
        }

        /** The device loses every seed: the next Connect needs a Recover. */
        @JvmStatic
        fun forgetDevice() {
            device.clear()
        }

        /** The scheme, host and port of [url]. */
        @JvmStatic
        fun originOf(url: String): String = URI(url).let { "${it.scheme}://${it.authority}" }

        fun post(url: String, body: String, bearer: String? = null): Pair<Int, String> {
            val connection = URI(url).toURL().openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            bearer?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            connection.outputStream.use { it.write(body.toByteArray()) }
            val status = connection.responseCode
            val text = (if (status >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            return status to text
        }

        /** One JSON-RPC call to a chain node; its result, or a PageError with the node's message. */
        fun chainCall(rpcUrl: String, method: String, params: JSONArray): Any {
            val (status, text) = post(rpcUrl, JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method).put("params", params).toString())
            if (status !in 200..299) throw PageError("rpc_error", "Chain node answered $status")
            val reply = JSONObject(text)
            reply.optJSONObject("error")?.let { throw PageError("rpc_error", it.optString("message")) }
            return reply.get("result")
        }
    }
}
