package backend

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
import org.bouncycastle.crypto.digests.KeccakDigest
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.ec.CustomNamedCurves
import org.bouncycastle.crypto.hpke.HPKE
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.bouncycastle.crypto.signers.HMacDSAKCalculator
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
class WalletRoutes(private val backend: AuthBackend) {
    private class Wallet(
        val id: String,
        val owner: String,
        val chainType: String,
        val address: String,
        val secp256k1: BigInteger?,
        val ed25519: Ed25519PrivateKeyParameters?,
    ) {
        @Volatile
        var signers: JSONArray = JSONArray()
    }

    private val wallets = ConcurrentHashMap<String, Wallet>()

    /** User id to the public half of the user's authorization key. */
    private val authorizationKeys = ConcurrentHashMap<String, PublicKey>()

    /** User id to the PKCS#8 private half, base64, as it is handed out. */
    private val authorizationSecrets = ConcurrentHashMap<String, String>()

    private val random = SecureRandom()

    /** Adds the wallet API routes to [backend]. */
    fun register() {
        backend.route("POST user_signers/authenticate") { authorizationKey(backend.userOf(it), it) }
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
            PublicKeyFactory.createKey(base58Decode(call.body.getString("recipient_public_key")))
        } catch (e: Exception) {
            throw AuthBackend.ApiError(400, "invalid_data", "The recipient public key does not parse: ${e.message}")
        }
        val hpke = HPKE(HPKE.mode_base, HPKE.kem_P256_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_CHACHA20_POLY1305)
        val (ciphertext, encapsulated) = hpke.seal(recipient, ByteArray(0), ByteArray(0), secret.toByteArray(), null, null, null)
        val sealed = JSONObject().put("encryption_type", "HPKE")
            .put("encapsulated_key", base58Encode(encapsulated)).put("ciphertext", base58Encode(ciphertext))
        return JSONObject().put("encrypted_authorization_key", sealed).put("expires_at", AuthBackend.now() + 3600)
    }

    private fun createWallet(userId: String, chainType: String): JSONObject {
        val id = "wallet-" + UUID.randomUUID()
        val wallet = when (chainType) {
            "ethereum" -> {
                var d: BigInteger
                do d = BigInteger(256, random) while (d.signum() == 0 || d >= SECP256K1.n)
                Wallet(id, userId, chainType, ethereumAddress(d), d, null)
            }
            "solana" -> {
                val key = Ed25519PrivateKeyParameters(random)
                Wallet(id, userId, chainType, base58Encode(key.generatePublicKey().encoded), null, key)
            }
            else -> throw AuthBackend.ApiError(400, "invalid_data", "Unknown chain type $chainType")
        }
        wallets[id] = wallet
        val user = backend.users.getValue(userId)
        val index = (0 until user.getJSONArray("linked_accounts").length())
            .count { user.getJSONArray("linked_accounts").getJSONObject(it).optString("chain_type") == chainType }
        backend.link(
            user,
            AuthBackend.account("wallet").put("id", id).put("address", wallet.address).put("chain_type", chainType)
                .put("chain_id", if (chainType == "ethereum") "eip155:1" else "solana:mainnet").put("wallet_index", index)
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
            "secp256k1_sign" -> JSONObject().put("signature", hex(sign(d, unhex(params.getString("hash")))))
            "personal_sign" -> {
                val message = if (params.getString("encoding") == "hex") unhex(params.getString("message")) else params.getString("message").toByteArray()
                val prefixed = "\u0019Ethereum Signed Message:\n${message.size}".toByteArray() + message
                JSONObject().put("signature", hex(sign(d, keccak(prefixed))))
            }
            "eth_signTypedData_v4" -> {
                val typed = Json.parseToJsonElement(params.getJSONObject("typed_data").toString()) as JsonObject
                JSONObject().put("signature", hex(sign(d, Eip712(typed).digest())))
            }
            "eth_signTransaction" -> JSONObject().put("signed_transaction", hex(signTransaction(d, params.getJSONObject("transaction"), null)))
            "eth_sendTransaction" -> {
                val chainId = body.getString("caip2").removePrefix("eip155:").toLong()
                val raw = signTransaction(d, params.getJSONObject("transaction"), chainId)
                JSONObject().put("transaction_id", "tx-" + UUID.randomUUID()).put("hash", hex(keccak(raw)))
            }
            else -> throw AuthBackend.ApiError(400, "invalid_data", "Unsupported Ethereum method $method")
        }
    }

    /** An EIP-155 legacy or EIP-1559 transaction signed by [d], in its raw encoding. */
    private fun signTransaction(d: BigInteger, tx: JSONObject, chainOverride: Long?): ByteArray {
        fun q(name: String, fallback: Long = 0) = tx.optString(name, "").let { if (it.isEmpty()) BigInteger.valueOf(fallback) else quantity(it) }
        val chainId = chainOverride?.let { BigInteger.valueOf(it) }
            ?: tx.optString("chain_id", "").ifEmpty { throw AuthBackend.ApiError(400, "invalid_data", "The transaction has no chain_id") }.let { quantity(it) }
        val to = tx.optString("to", "").let { if (it.isEmpty()) ByteArray(0) else unhex(it) }
        val data = tx.optString("data", "").let { if (it.isEmpty()) ByteArray(0) else unhex(it) }
        return if (tx.has("max_fee_per_gas")) {
            val fields = listOf(chainId, q("nonce"), q("max_priority_fee_per_gas"), q("max_fee_per_gas"), q("gas_limit", 21000))
                .map { rlp(it) } + listOf(rlp(to), rlp(q("value")), rlp(data), rlpList(emptyList()))
            val (r, s, v) = signRecoverable(d, keccak(byteArrayOf(2) + rlpList(fields)))
            byteArrayOf(2) + rlpList(fields + listOf(rlp(BigInteger.valueOf(v.toLong())), rlp(r), rlp(s)))
        } else {
            val head = listOf(rlp(q("nonce")), rlp(q("gas_price")), rlp(q("gas_limit", 21000)), rlp(to), rlp(q("value")), rlp(data))
            val (r, s, v) = signRecoverable(d, keccak(rlpList(head + listOf(rlp(chainId), rlp(BigInteger.ZERO), rlp(BigInteger.ZERO)))))
            rlpList(head + listOf(rlp(chainId.multiply(BigInteger.TWO).add(BigInteger.valueOf(35L + v))), rlp(r), rlp(s)))
        }
    }

    /** r ‖ s ‖ v (27 or 28), 65 bytes. */
    private fun sign(d: BigInteger, hash: ByteArray): ByteArray {
        val (r, s, v) = signRecoverable(d, hash)
        return pad32(r) + pad32(s) + byteArrayOf((27 + v).toByte())
    }

    /** Deterministic (RFC 6979) ECDSA over secp256k1 with low s, and the recovery id. */
    private fun signRecoverable(d: BigInteger, hash: ByteArray): Triple<BigInteger, BigInteger, Int> {
        val n = SECP256K1.n
        val e = BigInteger(1, hash)
        val k = HMacDSAKCalculator(SHA256Digest()).apply { init(n, d, hash) }
        while (true) {
            val kk = k.nextK()
            val point = SECP256K1.g.multiply(kk).normalize()
            val r = point.affineXCoord.toBigInteger().mod(n)
            if (r.signum() == 0) continue
            var s = kk.modInverse(n).multiply(e.add(d.multiply(r))).mod(n)
            if (s.signum() == 0) continue
            var v = if (point.affineYCoord.toBigInteger().testBit(0)) 1 else 0
            if (s > n.shiftRight(1)) {
                s = n.subtract(s)
                v = v xor 1
            }
            return Triple(r, s, v)
        }
    }

    private fun ethereumAddress(d: BigInteger): String {
        val point = SECP256K1.g.multiply(d).normalize().getEncoded(false)
        val address = hex(keccak(point.copyOfRange(1, 65)).copyOfRange(12, 32)).removePrefix("0x")
        // EIP-55: a letter is upper case where the matching nibble of the address's hash is 8 or more.
        val hash = hex(keccak(address.toByteArray())).removePrefix("0x")
        return "0x" + address.mapIndexed { i, c -> if (c.isLetter() && hash[i].digitToInt(16) >= 8) c.uppercaseChar() else c }.joinToString("")
    }

    /** EIP-712 hashing of typed data {domain, types, primary_type, message}. */
    private class Eip712(typed: JsonObject) {
        private val types = typed.getValue("types") as JsonObject
        private val primary = (typed["primary_type"] ?: typed.getValue("primaryType")).let { (it as JsonPrimitive).content }
        private val domain = typed.getValue("domain") as JsonObject
        private val message = typed.getValue("message") as JsonObject

        fun digest(): ByteArray = keccak(byteArrayOf(0x19, 0x01) + hashStruct("EIP712Domain", domain) + hashStruct(primary, message))

        private fun fields(type: String): List<Pair<String, String>> =
            (types[type] as? JsonArray ?: throw AuthBackend.ApiError(400, "invalid_data", "Typed data has no type $type")).map {
                val field = it as JsonObject
                (field.getValue("name") as JsonPrimitive).content to (field.getValue("type") as JsonPrimitive).content
            }

        private fun dependencies(type: String, found: MutableSet<String> = linkedSetOf()): Set<String> {
            if (type in found || types[type] == null) return found
            found += type
            fields(type).forEach { dependencies(it.second.substringBefore('['), found) }
            return found
        }

        private fun encodeType(type: String): String =
            (listOf(type) + (dependencies(type) - type).sorted()).joinToString("") { t ->
                t + fields(t).joinToString(",", "(", ")") { "${it.second} ${it.first}" }
            }

        fun hashStruct(type: String, value: JsonObject): ByteArray =
            keccak(fields(type).fold(keccak(encodeType(type).toByteArray())) { acc, (name, fieldType) ->
                acc + encode(fieldType, value[name] ?: throw AuthBackend.ApiError(400, "invalid_data", "Typed data lacks $type.$name"))
            })

        private fun encode(type: String, value: JsonElement): ByteArray {
            if (type.endsWith("]")) {
                val inner = type.substringBeforeLast('[')
                return keccak((value as JsonArray).fold(ByteArray(0)) { acc, item -> acc + encode(inner, item) })
            }
            if (types[type] != null) return hashStruct(type, value as JsonObject)
            val text = (value as JsonPrimitive).content
            return when {
                type == "string" -> keccak(text.toByteArray())
                type == "bytes" -> keccak(unhex(text))
                type == "bool" -> pad32(if (text == "true") BigInteger.ONE else BigInteger.ZERO)
                type == "address" -> pad32(BigInteger(1, unhex(text)))
                type.startsWith("bytes") -> unhex(text).copyOf(32)
                type.startsWith("uint") || type.startsWith("int") -> {
                    val number = quantity(text)
                    if (number.signum() >= 0) pad32(number) else number.add(BigInteger.ONE.shiftLeft(256)).let { pad32(it) }
                }
                else -> throw AuthBackend.ApiError(400, "invalid_data", "Unsupported typed-data type $type")
            }
        }
    }

    // ---- Solana ----

    private fun solanaRpc(wallet: Wallet, method: String, body: JSONObject): JSONObject {
        val params = body.getJSONObject("params")
        val key = wallet.ed25519!!
        return when (method) {
            "signMessage" -> {
                val signature = ed25519(key, decode(params, "message"))
                JSONObject().put("signature", Base64.getEncoder().encodeToString(signature)).put("encoding", "base64")
            }
            "signTransaction" -> {
                val signed = signSolanaTransaction(key, decode(params, "transaction"))
                JSONObject().put("signed_transaction", Base64.getEncoder().encodeToString(signed)).put("encoding", "base64")
            }
            "signAndSendTransaction" -> {
                val signed = signSolanaTransaction(key, decode(params, "transaction"))
                // A transaction's id on Solana is its first signature, in Base58.
                val (count, offset) = compactU16(signed, 0)
                if (count == 0) throw AuthBackend.ApiError(400, "invalid_data", "The transaction needs a signature")
                JSONObject().put("hash", base58Encode(signed.copyOfRange(offset, offset + 64)))
                    .put("caip2", body.getString("caip2")).put("transaction_id", "tx-" + UUID.randomUUID())
            }
            else -> throw AuthBackend.ApiError(400, "invalid_data", "Unsupported Solana method $method")
        }
    }

    private fun decode(params: JSONObject, field: String): ByteArray =
        when (val encoding = params.optString("encoding", "base64")) {
            "base64" -> Base64.getDecoder().decode(params.getString(field))
            "base58" -> base58Decode(params.getString(field))
            else -> throw AuthBackend.ApiError(400, "invalid_data", "Unknown encoding $encoding")
        }

    /** Puts the wallet's signature over the message into its slot among the required signers. */
    private fun signSolanaTransaction(key: Ed25519PrivateKeyParameters, transaction: ByteArray): ByteArray {
        val (signatures, sigStart) = compactU16(transaction, 0)
        val messageStart = sigStart + 64 * signatures
        if (messageStart >= transaction.size) throw AuthBackend.ApiError(400, "invalid_data", "The transaction is truncated")
        val message = transaction.copyOfRange(messageStart, transaction.size)
        // A versioned message starts with 0x80 | version before its three header bytes.
        val header = if (message[0].toInt() and 0x80 != 0) 1 else 0
        val required = message[header].toInt() and 0xff
        val (keys, keysStart) = compactU16(message, header + 3)
        val publicKey = key.generatePublicKey().encoded
        val slot = (0 until minOf(required, keys, signatures)).firstOrNull {
            message.copyOfRange(keysStart + 32 * it, keysStart + 32 * it + 32).contentEquals(publicKey)
        } ?: throw AuthBackend.ApiError(400, "invalid_data", "The wallet is not a signer of this transaction")
        val signed = transaction.copyOf()
        ed25519(key, message).copyInto(signed, sigStart + 64 * slot)
        return signed
    }

    private fun ed25519(key: Ed25519PrivateKeyParameters, message: ByteArray): ByteArray =
        Ed25519Signer().run {
            init(true, key)
            update(message, 0, message.size)
            generateSignature()
        }

    /** A compact-u16 at [offset]: its value and the offset after it. */
    private fun compactU16(bytes: ByteArray, offset: Int): Pair<Int, Int> {
        var value = 0
        var i = 0
        while (true) {
            val b = bytes[offset + i].toInt() and 0xff
            value = value or ((b and 0x7f) shl (7 * i))
            i++
            if (b and 0x80 == 0) return value to offset + i
        }
    }

    companion object {
        private val SECP256K1: ECDomainParameters = CustomNamedCurves.getByName("secp256k1").let { ECDomainParameters(it.curve, it.g, it.n, it.h) }
        private const val BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

        /** Object keys sorted, no whitespace: the form an authorization signature covers. */
        fun canonical(element: JsonElement): String =
            when (element) {
                is JsonObject -> element.entries.sortedBy { it.key }.joinToString(",", "{", "}") { JsonPrimitive(it.key).toString() + ":" + canonical(it.value) }
                is JsonArray -> element.joinToString(",", "[", "]") { canonical(it) }
                is JsonPrimitive -> element.toString()
            }

        fun keccak(data: ByteArray): ByteArray =
            KeccakDigest(256).run {
                update(data, 0, data.size)
                ByteArray(32).also { doFinal(it, 0) }
            }

        fun hex(bytes: ByteArray): String = "0x" + bytes.joinToString("") { "%02x".format(it) }

        fun unhex(text: String): ByteArray {
            val digits = text.removePrefix("0x").let { if (it.length % 2 == 1) "0$it" else it }
            return ByteArray(digits.length / 2) { digits.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
        }

        /** A hex ("0x…") or decimal quantity. */
        fun quantity(text: String): BigInteger =
            if (text.startsWith("0x")) BigInteger(text.substring(2).ifEmpty { "0" }, 16) else BigInteger(text)

        fun pad32(n: BigInteger): ByteArray = n.toByteArray().let { if (it.size > 32) it.copyOfRange(it.size - 32, it.size) else ByteArray(32 - it.size) + it }

        fun rlp(n: BigInteger): ByteArray = rlp(n.toByteArray().dropWhile { it.toInt() == 0 }.toByteArray())

        fun rlp(bytes: ByteArray): ByteArray =
            if (bytes.size == 1 && bytes[0].toInt() and 0xff < 0x80) bytes else rlpLength(bytes.size, 0x80) + bytes

        fun rlpList(items: List<ByteArray>): ByteArray = items.fold(ByteArray(0)) { acc, b -> acc + b }.let { rlpLength(it.size, 0xc0) + it }

        private fun rlpLength(length: Int, base: Int): ByteArray =
            if (length < 56) {
                byteArrayOf((base + length).toByte())
            } else {
                val len = BigInteger.valueOf(length.toLong()).toByteArray().dropWhile { it.toInt() == 0 }.toByteArray()
                byteArrayOf((base + 55 + len.size).toByte()) + len
            }

        fun base58Encode(bytes: ByteArray): String {
            val out = StringBuilder()
            var n = BigInteger(1, bytes)
            while (n.signum() > 0) {
                val (q, r) = n.divideAndRemainder(BigInteger.valueOf(58))
                out.append(BASE58[r.toInt()])
                n = q
            }
            bytes.takeWhile { it.toInt() == 0 }.forEach { _ -> out.append('1') }
            return out.reverse().toString()
        }

        fun base58Decode(text: String): ByteArray {
            val n = text.fold(BigInteger.ZERO) { acc, c ->
                val digit = BASE58.indexOf(c)
                require(digit >= 0) { "'$c' is not Base58" }
                acc.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(digit.toLong()))
            }
            val magnitude = if (n.signum() == 0) ByteArray(0) else n.toByteArray().dropWhile { it.toInt() == 0 }.toByteArray()
            return ByteArray(text.takeWhile { it == '1' }.length) + magnitude
        }
    }
}

/** Adds the wallet API routes to [backend]; the returned routes hold the wallets. */
fun registerWalletRoutes(backend: AuthBackend): WalletRoutes = WalletRoutes(backend).also { it.register() }
