package backend

import chain.ChainNode
import chain.EthCrypto
import chain.SolanaCrypto
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.bouncycastle.crypto.hpke.HPKE
import org.bouncycastle.crypto.util.PublicKeyFactory
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the wallet API on an [AuthBackend]: server wallets with real secp256k1 (Ethereum)
 * and Ed25519 (Solana) keys kept per wallet, their signer lists, the wallet RPC methods signing for
 * real, and each user's P-256 authorization key, handed out sealed with HPKE to the key the client
 * sends. Every RPC call and wallet update must carry an authorization signature over the canonical
 * JSON of {version, url, method, headers, body} of the very request, made with the key of the user
 * who owns the wallet.
 */
class WalletRoutes(private val backend: AuthBackend, private val chain: ChainNode? = null) {
    private class Wallet(
        val id: String,
        val owner: String,
        val chainType: String,
        val address: String,
        val secp256k1: BigInteger?,
        val ed25519: ByteArray?,
    ) {
        @Volatile
        var signers: JSONArray = JSONArray()
    }

    /**
     * Wallets and their private keys live only in this in-memory map, so no server wallet outlasts
     * the process, unlike the wallet service this imitates, which keeps its wallets.
     */
    private val wallets = ConcurrentHashMap<String, Wallet>()

    /** User id to the public half of the user's authorization key. */
    private val authorizationKeys = ConcurrentHashMap<String, PublicKey>()

    /** User id to the PKCS#8 private half, base64, as it is handed out. */
    private val authorizationSecrets = ConcurrentHashMap<String, String>()

    private val random = SecureRandom()

    /** Adds the wallet API routes to [backend]. */
    fun register() {
        backend.route("POST user_signers/authenticate") { authorizationKey(backend.userOf(it), it) }
        backend.route("POST embedded_wallets") { linkDeviceWallet(backend.userOf(it), it.body) }
        backend.route("POST embedded_wallets/delegate") { delegate(backend.userOf(it), it.body.getJSONArray("wallets")) }
        backend.route("POST wallets") { createWallet(backend.userOf(it), it.body.getString("chain_type")) }
        backend.route("GET wallets/*") { walletJson(ownedWallet(backend.userOf(it), it.parts[0])) }
        backend.route("PATCH wallets/*") { call ->
            val wallet = ownedWallet(backend.userOf(call), call.parts[0])
            checkSignature(call, wallet, "PATCH", "wallets/${wallet.id}")
            val signers = call.body.getJSONArray("signers")
            for (i in 0 until signers.length()) {
                if (signers.getJSONObject(i).optString("signer").isBlank()) {
                    throw AuthBackend.ApiError(400, "invalid_data", "Signer $i has no id")
                }
            }
            wallet.signers = signers
            walletJson(wallet)
        }
        backend.route("POST wallets/*/rpc") { call ->
            val wallet = ownedWallet(backend.userOf(call), call.parts[0])
            checkSignature(call, wallet, "POST", "wallets/${wallet.id}/rpc")
            val method = call.body.getString("method")
            val data = if (wallet.chainType == "ethereum") ethereumRpc(wallet, method, call.body) else solanaRpc(wallet, method, call.body)
            JSONObject().put("method", method).put("data", data)
        }
    }

    // ---- wallets and authorization keys ----

    private fun authorizationKey(userId: String, call: AuthBackend.Call): JSONObject {
        if (call.body.optString("encryption_type", "HPKE") != "HPKE") {
            throw AuthBackend.ApiError(400, "invalid_data", "Only HPKE encryption is supported")
        }
        val secret = authorizationSecrets.computeIfAbsent(userId) {
            val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            authorizationKeys[userId] = pair.public
            Base64.getEncoder().encodeToString(pair.private.encoded)
        }
        val recipient = try {
            PublicKeyFactory.createKey(SolanaCrypto.unbase58(call.body.getString("recipient_public_key")))
        } catch (e: Exception) {
            throw AuthBackend.ApiError(400, "invalid_data", "The recipient public key does not parse: ${e.message}")
        }
        val hpke = HPKE(HPKE.mode_base, HPKE.kem_P256_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_CHACHA20_POLY1305)
        val (ciphertext, encapsulated) = hpke.seal(recipient, ByteArray(0), ByteArray(0), secret.toByteArray(), null, null, null)
        val sealed = JSONObject().put("encryption_type", "HPKE")
            .put("encapsulated_key", SolanaCrypto.base58(encapsulated)).put("ciphertext", SolanaCrypto.base58(ciphertext))
        return JSONObject().put("encrypted_authorization_key", sealed).put("expires_at", AuthBackend.now() + 3600)
    }

    /** Links a wallet the embedded-wallet page made on the device to the user. */
    private fun linkDeviceWallet(userId: String, wallet: JSONObject): JSONObject {
        val user = backend.users.getValue(userId)
        val chainType = wallet.getString("chain_type")
        backend.link(
            user,
            AuthBackend.account("${chainType}_wallet").put("id", "wallet-" + UUID.randomUUID()).put("address", wallet.getString("address"))
                .put("chain_type", chainType).put("chain_id", wallet.getString("chain_id")).put("wallet_index", wallet.getInt("wallet_index"))
                .put("hd_wallet_index", wallet.getInt("wallet_index")).put("recovery_method", wallet.getString("recovery_method"))
                .put("imported", wallet.getBoolean("imported")).put("delegated", false),
        )
        return user
    }

    /** Takes over the keys of the user's device wallets: from now on the server signs for them. */
    private fun delegate(userId: String, given: JSONArray): JSONObject {
        val accounts = backend.users.getValue(userId).getJSONArray("linked_accounts")
        for (i in 0 until given.length()) {
            val key = given.getJSONObject(i)
            val address = key.getString("address")
            val account = (0 until accounts.length()).map { accounts.getJSONObject(it) }.firstOrNull { it.optString("address") == address }
                ?: throw AuthBackend.ApiError(400, "wallet_not_found", "No wallet $address is linked")
            val secret = EthCrypto.unhex(key.getString("private_key"))
            val wallet = when (key.getString("chain_type")) {
                "ethereum" -> BigInteger(1, secret).let { Wallet(account.getString("id"), userId, "ethereum", EthCrypto.addressOf(it), it, null) }
                else -> Wallet(account.getString("id"), userId, "solana", SolanaCrypto.base58(SolanaCrypto.publicKey(secret)), null, secret)
            }
            if (!wallet.address.equals(address, ignoreCase = true)) throw AuthBackend.ApiError(400, "invalid_key", "The key is not $address's")
            wallets[wallet.id] = wallet
            account.put("delegated", true).put("recovery_method", "tee")
            println("wallet API: took over the key of $address")
        }
        return JSONObject()
    }

    private fun createWallet(userId: String, chainType: String): JSONObject {
        val id = "wallet-" + UUID.randomUUID()
        val wallet = when (chainType) {
            "ethereum" -> {
                val d = EthCrypto.privateKeyOf(ByteArray(32).also { random.nextBytes(it) })
                Wallet(id, userId, chainType, EthCrypto.addressOf(d), d, null)
            }
            "solana" -> {
                val seed = ByteArray(32).also { random.nextBytes(it) }
                Wallet(id, userId, chainType, SolanaCrypto.base58(SolanaCrypto.publicKey(seed)), null, seed)
            }
            else -> throw AuthBackend.ApiError(400, "invalid_data", "Unknown chain type $chainType")
        }
        wallets[id] = wallet
        val user = backend.users.getValue(userId)
        val index = (0 until user.getJSONArray("linked_accounts").length())
            .count { user.getJSONArray("linked_accounts").getJSONObject(it).optString("chain_type") == chainType }
        backend.link(
            user,
            AuthBackend.account("${chainType}_wallet").put("id", id).put("address", wallet.address).put("chain_type", chainType)
                .put("chain_id", if (chainType == "ethereum") "eip155:1" else "solana:mainnet").put("wallet_index", index)
                .put("hd_wallet_index", index)
                .put("recovery_method", "tee").put("imported", false).put("delegated", false),
        )
        return walletJson(wallet)
    }

    private fun ownedWallet(userId: String, id: String): Wallet {
        val wallet = wallets[id]
        if (wallet == null || wallet.owner != userId) throw AuthBackend.ApiError(404, "wallet_not_found", "No wallet $id")
        return wallet
    }

    private fun walletJson(wallet: Wallet): JSONObject =
        JSONObject().put("id", wallet.id).put("address", wallet.address).put("chain_type", wallet.chainType)
            .put("signers", wallet.signers)

    /**
     * Rebuilds the signed envelope from this request (its URL, method, the app-id header and the
     * body) and checks the signature header against the wallet owner's authorization key.
     */
    private fun checkSignature(call: AuthBackend.Call, wallet: Wallet, method: String, path: String) {
        val signature = call.headers.entries.firstOrNull { it.key.endsWith("-authorization-signature") }?.value
            ?: throw AuthBackend.ApiError(401, "missing_authorization_signature", "The request carries no authorization signature")
        val key = authorizationKeys[wallet.owner]
            ?: throw AuthBackend.ApiError(401, "invalid_authorization_signature", "The user has no authorization key")
        val envelope = buildJsonObject {
            put("version", 1)
            put("url", "http://${call.headers["host"]}${AuthBackend.PREFIX}$path")
            put("method", method)
            put("headers", JsonObject(call.headers.filterKeys { it.endsWith("-app-id") }.mapValues { JsonPrimitive(it.value) }))
            if (call.body.length() > 0) put("body", Json.parseToJsonElement(call.body.toString()))
        }
        val verifies = runCatching {
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(key)
                update(canonical(envelope).toByteArray())
                verify(Base64.getDecoder().decode(signature))
            }
        }.getOrDefault(false)
        if (!verifies) throw AuthBackend.ApiError(401, "invalid_authorization_signature", "The authorization signature does not verify")
    }

    // ---- Ethereum ----

    private fun ethereumRpc(wallet: Wallet, method: String, body: JSONObject): JSONObject {
        val params = body.getJSONObject("params")
        val d = wallet.secp256k1!!
        return when (method) {
            "secp256k1_sign" -> JSONObject().put("signature", EthCrypto.sign(EthCrypto.unhex(params.getString("hash")), d).toHex())
            "personal_sign" -> {
                val message = if (params.getString("encoding") == "hex") EthCrypto.unhex(params.getString("message")) else params.getString("message").toByteArray()
                JSONObject().put("signature", EthCrypto.sign(EthCrypto.personalMessageHash(message), d).toHex())
            }
            "eth_signTypedData_v4" -> {
                val typed = JSONObject(params.getJSONObject("typed_data").toString())
                typed.put("primaryType", typed.remove("primary_type"))
                JSONObject().put("signature", EthCrypto.sign(EthCrypto.typedDataHash(typed), d).toHex())
            }
            "eth_signTransaction" -> JSONObject().put("signed_transaction", "0x" + EthCrypto.hex(signTransaction(wallet, params.getJSONObject("transaction"), null)))
            "eth_sendTransaction" -> {
                val chainId = body.getString("caip2").removePrefix("eip155:").toInt()
                val raw = signTransaction(wallet, params.getJSONObject("transaction"), chainId)
                // With a chain node the transaction is broadcast and the node names its hash.
                val hash = broadcast { chain?.evm(chainId)?.call("eth_sendRawTransaction", JSONArray().put("0x" + EthCrypto.hex(raw))) }
                    ?: ("0x" + EthCrypto.hex(EthCrypto.keccak(raw)))
                JSONObject().put("transaction_id", "tx-" + UUID.randomUUID()).put("hash", hash)
            }
            else -> throw AuthBackend.ApiError(400, "invalid_data", "Unsupported Ethereum method $method")
        }
    }

    /**
     * An EIP-155 legacy or EIP-1559 transaction signed by the wallet, in its raw encoding. A
     * missing nonce or fee is taken from the chain node when there is one.
     */
    private fun signTransaction(wallet: Wallet, tx: JSONObject, chainOverride: Int?): ByteArray {
        val chainId = chainOverride?.toBigInteger() ?: EthCrypto.quantity(tx.opt("chain_id"))
            ?: throw AuthBackend.ApiError(400, "invalid_data", "The transaction has no chain_id")
        val node = chain?.evm(chainId.toInt())
        fun q(name: String, fallback: () -> BigInteger) = EthCrypto.quantity(tx.opt(name)) ?: fallback()
        val nonce = q("nonce") { node?.nonce(wallet.address) ?: BigInteger.ZERO }
        val gas = q("gas_limit") { BigInteger.valueOf(21000) }
        val to = tx.optString("to", "").let { if (it.isEmpty()) ByteArray(0) else EthCrypto.unhex(it) }
        val value = EthCrypto.minimal(q("value") { BigInteger.ZERO })
        val data = EthCrypto.unhex(tx.optString("data", ""))
        return if (tx.has("max_fee_per_gas") || !tx.has("gas_price")) {
            val maxFee = q("max_fee_per_gas") { node?.gasPrice ?: BigInteger.ZERO }
            val fields = listOf(
                EthCrypto.minimal(chainId), EthCrypto.minimal(nonce), EthCrypto.minimal(q("max_priority_fee_per_gas") { BigInteger.ZERO }),
                EthCrypto.minimal(maxFee), EthCrypto.minimal(gas), to, value, data, emptyList<ByteArray>(),
            )
            val signature = EthCrypto.sign(EthCrypto.keccak(byteArrayOf(2) + EthCrypto.rlp(fields)), wallet.secp256k1!!)
            byteArrayOf(2) + EthCrypto.rlp(fields + listOf(EthCrypto.minimal(signature.recId.toBigInteger()), EthCrypto.minimal(signature.r), EthCrypto.minimal(signature.s)))
        } else {
            val head = listOf(EthCrypto.minimal(nonce), EthCrypto.minimal(q("gas_price") { BigInteger.ZERO }), EthCrypto.minimal(gas), to, value, data)
            val signature = EthCrypto.sign(EthCrypto.keccak(EthCrypto.rlp(head + listOf(EthCrypto.minimal(chainId), ByteArray(0), ByteArray(0)))), wallet.secp256k1!!)
            val v = chainId.multiply(BigInteger.TWO).add(BigInteger.valueOf(35L + signature.recId))
            EthCrypto.rlp(head + listOf(EthCrypto.minimal(v), EthCrypto.minimal(signature.r), EthCrypto.minimal(signature.s)))
        }
    }

    /** What the chain node answers to a send, or null without a node; its refusals are the caller's errors. */
    private fun broadcast(send: () -> Any?): String? =
        try {
            send()?.toString()
        } catch (e: ChainNode.RpcError) {
            throw AuthBackend.ApiError(400, "transaction_failed", e.message ?: "The chain refused the transaction")
        }

    // ---- Solana ----

    private fun solanaRpc(wallet: Wallet, method: String, body: JSONObject): JSONObject {
        val params = body.getJSONObject("params")
        val seed = wallet.ed25519!!
        return when (method) {
            "signMessage" -> {
                val signature = SolanaCrypto.sign(seed, decode(params, "message"))
                JSONObject().put("signature", Base64.getEncoder().encodeToString(signature)).put("encoding", "base64")
            }
            "signTransaction" -> {
                val signed = signSolanaTransaction(seed, decode(params, "transaction"))
                JSONObject().put("signed_transaction", Base64.getEncoder().encodeToString(signed)).put("encoding", "base64")
            }
            "signAndSendTransaction" -> {
                val caip2 = body.getString("caip2")
                val signed = signSolanaTransaction(seed, decode(params, "transaction"))
                val cluster = CLUSTERS[caip2.substringAfter(':')]
                    ?: throw AuthBackend.ApiError(400, "invalid_data", "Unknown Solana network $caip2")
                // A transaction's id on Solana is its first signature, in Base58; with a chain node
                // the transaction is sent and the node names it.
                val hash = broadcast {
                    chain?.solana(cluster)?.call(
                        "sendTransaction",
                        JSONArray().put(Base64.getEncoder().encodeToString(signed)).put(JSONObject().put("encoding", "base64")),
                    )
                } ?: SolanaCrypto.base58(SolanaCrypto.parseTransaction(signed).signatures.first())
                JSONObject().put("hash", hash).put("caip2", caip2).put("transaction_id", "tx-" + UUID.randomUUID())
            }
            else -> throw AuthBackend.ApiError(400, "invalid_data", "Unsupported Solana method $method")
        }
    }

    private fun decode(params: JSONObject, field: String): ByteArray =
        when (val encoding = params.optString("encoding", "base64")) {
            "base64" -> Base64.getDecoder().decode(params.getString(field))
            "base58" -> SolanaCrypto.unbase58(params.getString(field))
            else -> throw AuthBackend.ApiError(400, "invalid_data", "Unknown encoding $encoding")
        }

    /** Puts the wallet's signature over the message into its slot among the required signers. */
    private fun signSolanaTransaction(seed: ByteArray, transaction: ByteArray): ByteArray {
        val tx = try {
            SolanaCrypto.parseTransaction(transaction)
        } catch (e: IndexOutOfBoundsException) {
            throw AuthBackend.ApiError(400, "invalid_data", "The transaction is truncated")
        }
        val message = tx.message
        // A versioned message starts with 0x80 | version before its three header bytes.
        val header = if (message[0].toInt() and 0x80 != 0) 1 else 0
        val required = message[header].toInt() and 0xff
        val (keys, keysStart) = SolanaCrypto.readCompactU16(message, header + 3)
        val publicKey = SolanaCrypto.publicKey(seed)
        val slot = (0 until minOf(required, keys, tx.signatures.size)).firstOrNull {
            message.copyOfRange(keysStart + 32 * it, keysStart + 32 * it + 32).contentEquals(publicKey)
        } ?: throw AuthBackend.ApiError(400, "invalid_data", "The wallet is not a signer of this transaction")
        val signatures = tx.signatures.toMutableList()
        signatures[slot] = SolanaCrypto.sign(seed, message)
        return SolanaCrypto.Transaction(signatures, message).serialize()
    }

    companion object {
        /** The Solana cluster of each CAIP-2 genesis-hash reference. */
        private val CLUSTERS = mapOf(
            "5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp" to "mainnet-beta",
            "EtWTRABZaYq6iMfeYKouRu166VU2xqa1" to "devnet",
            "4uhcVJyU9pJkvQyS88uRDiswHXSCkY3z" to "testnet",
        )

        /** Object keys sorted, no whitespace: the form an authorization signature covers. */
        fun canonical(element: JsonElement): String =
            when (element) {
                is JsonObject -> element.entries.sortedBy { it.key }.joinToString(",", "{", "}") { JsonPrimitive(it.key).toString() + ":" + canonical(it.value) }
                is JsonArray -> element.joinToString(",", "[", "]") { canonical(it) }
                is JsonPrimitive -> element.toString()
            }
    }
}

/**
 * Adds the wallet API routes to [backend]; the returned routes hold the wallets. With [chain],
 * sent transactions are broadcast to that node.
 */
fun registerWalletRoutes(backend: AuthBackend, chain: ChainNode? = null): WalletRoutes = WalletRoutes(backend, chain).also { it.register() }
