/*
 * Provides Keccak-256, secp256k1 signing and public-key recovery, RLP, hex quantities and EIP-712
 * hashing on BouncyCastle. The node uses these to check signed raw transactions and to report
 * hashes.
 */
package chain

import java.math.BigInteger
import org.bouncycastle.asn1.x9.X9IntegerConverter
import org.bouncycastle.crypto.digests.KeccakDigest
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.ec.CustomNamedCurves
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.crypto.signers.ECDSASigner
import org.bouncycastle.crypto.signers.HMacDSAKCalculator
import org.bouncycastle.math.ec.ECAlgorithms
import org.bouncycastle.math.ec.ECPoint
import org.json.JSONArray
import org.json.JSONObject

/**
 * Part of the chain and wallet-page stand-ins (not SDK code): the Ethereum cryptography both
 * need, on BouncyCastle: Keccak-256, secp256k1 signatures with public-key recovery, RLP, hex,
 * and EIP-712 typed-data hashing.
 */
object EthCrypto {
    private val curve = CustomNamedCurves.getByName("secp256k1")
    private val domain = ECDomainParameters(curve.curve, curve.g, curve.n, curve.h)
    private val halfN: BigInteger = curve.n.shiftRight(1)

    fun keccak(data: ByteArray): ByteArray {
        val digest = KeccakDigest(256)
        digest.update(data, 0, data.size)
        return ByteArray(32).also { digest.doFinal(it, 0) }
    }

    /** A private key's 65-byte uncompressed public key. */
    fun publicKey(privateKey: BigInteger): ByteArray = curve.g.multiply(privateKey).normalize().getEncoded(false)

    /** The 0x address of a 65-byte uncompressed public key. */
    fun address(publicKey: ByteArray): String = "0x" + hex(keccak(publicKey.copyOfRange(1, 65)).copyOfRange(12, 32))

    fun addressOf(privateKey: BigInteger): String = address(publicKey(privateKey))

    /** A valid private key from 32 bytes of key material. */
    fun privateKeyOf(material: ByteArray): BigInteger = BigInteger(1, material).mod(curve.n.subtract(BigInteger.ONE)).add(BigInteger.ONE)

    /** A low-s RFC 6979 signature of [hash] with its recovery id. */
    class Signature(val r: BigInteger, val s: BigInteger, val recId: Int) {
        /** r ‖ s ‖ v with v = 27 + recovery id, as personal_sign and typed-data signatures are written. */
        fun toHex(): String = "0x" + hex(pad32(r) + pad32(s) + byteArrayOf((27 + recId).toByte()))
    }

    fun sign(hash: ByteArray, privateKey: BigInteger): Signature {
        val signer = ECDSASigner(HMacDSAKCalculator(SHA256Digest()))
        signer.init(true, ECPrivateKeyParameters(privateKey, domain))
        val (r, s0) = signer.generateSignature(hash).let { it[0] to it[1] }
        val s = if (s0 > halfN) curve.n.subtract(s0) else s0
        val expected = publicKey(privateKey)
        for (recId in 0..1) {
            val recovered = recover(hash, r, s, recId)
            if (recovered != null && recovered.contentEquals(expected)) return Signature(r, s, recId)
        }
        throw IllegalStateException("No recovery id fits the signature")
    }

    /** The 65-byte public key that signed [hash] with (r, s) and recovery id [recId] (SEC 1, 4.1.6). */
    fun recover(hash: ByteArray, r: BigInteger, s: BigInteger, recId: Int): ByteArray? {
        if (r.signum() <= 0 || r >= curve.n || s.signum() <= 0 || s >= curve.n) return null
        val x = r
        if (x >= curve.curve.field.characteristic) return null
        val encoded = X9IntegerConverter().integerToBytes(x, 1 + X9IntegerConverter().getByteLength(curve.curve))
        encoded[0] = (0x02 + (recId and 1)).toByte()
        val point: ECPoint = try {
            curve.curve.decodePoint(encoded)
        } catch (e: IllegalArgumentException) {
            return null
        }
        if (!point.multiply(curve.n).isInfinity) return null
        val e = BigInteger(1, hash)
        val rInv = r.modInverse(curve.n)
        val u1 = curve.n.subtract(e).mod(curve.n).multiply(rInv).mod(curve.n)
        val u2 = s.multiply(rInv).mod(curve.n)
        val q = ECAlgorithms.sumOfTwoMultiplies(curve.g, u1, point, u2).normalize()
        return if (q.isInfinity) null else q.getEncoded(false)
    }

    /** keccak("\u0019Ethereum Signed Message:\n" + length + message), the personal_sign hash. */
    fun personalMessageHash(message: ByteArray): ByteArray =
        keccak("\u0019Ethereum Signed Message:\n${message.size}".toByteArray() + message)

    // ---- hex and numbers ----

    fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }

    fun unhex(text: String): ByteArray {
        val clean = text.removePrefix("0x").removePrefix("0X").let { if (it.length % 2 == 1) "0$it" else it }
        return ByteArray(clean.length / 2) { clean.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
    }

    fun pad32(value: BigInteger): ByteArray {
        val raw = value.toByteArray().let { if (it.size > 1 && it[0].toInt() == 0) it.copyOfRange(1, it.size) else it }
        return ByteArray(32 - raw.size) + raw
    }

    /** A quantity as RLP wants it: big-endian without leading zeros (empty for zero). */
    fun minimal(value: BigInteger): ByteArray =
        if (value.signum() == 0) ByteArray(0) else value.toByteArray().let { if (it[0].toInt() == 0) it.copyOfRange(1, it.size) else it }

    /** A JSON-RPC quantity ("0x1a", a decimal string or a number). */
    fun quantity(value: Any?): BigInteger? =
        when (value) {
            null, JSONObject.NULL -> null
            is BigInteger -> value
            is java.math.BigDecimal -> value.toBigInteger()
            is Number -> BigInteger.valueOf(value.toLong())
            is String -> if (value.isEmpty()) null
                else if (value.startsWith("0x") || value.startsWith("0X")) (if (value.length == 2) BigInteger.ZERO else BigInteger(value.substring(2), 16))
                else BigInteger(value)
            else -> null
        }

    fun quantityHex(value: BigInteger): String = "0x" + value.toString(16)

    // ---- RLP ----

    fun rlp(item: Any): ByteArray =
        when (item) {
            is ByteArray ->
                if (item.size == 1 && (item[0].toInt() and 0xff) < 0x80) item else lengthPrefix(item.size, 0x80) + item
            is List<*> -> {
                val body = item.fold(ByteArray(0)) { acc, it -> acc + rlp(it!!) }
                lengthPrefix(body.size, 0xc0) + body
            }
            else -> throw IllegalArgumentException("Not an RLP item: $item")
        }

    private fun lengthPrefix(length: Int, offset: Int): ByteArray =
        if (length < 56) {
            byteArrayOf((offset + length).toByte())
        } else {
            val len = minimal(BigInteger.valueOf(length.toLong()))
            byteArrayOf((offset + 55 + len.size).toByte()) + len
        }

    /** Decodes one RLP item: a ByteArray or a List of items. */
    fun unrlp(data: ByteArray): Any = decodeAt(data, 0).first

    /**
     * Bytes after the first item are ignored, and non-minimal length prefixes are accepted,
     * whereas Ethereum clients reject both in a raw transaction.
     */
    private fun decodeAt(data: ByteArray, pos: Int): Pair<Any, Int> {
        val prefix = data[pos].toInt() and 0xff
        fun len(n: Int, at: Int) = BigInteger(1, data.copyOfRange(at, at + n)).toInt()
        return when {
            prefix < 0x80 -> byteArrayOf(data[pos]) to pos + 1
            prefix <= 0xb7 -> { val l = prefix - 0x80; data.copyOfRange(pos + 1, pos + 1 + l) to pos + 1 + l }
            prefix <= 0xbf -> { val n = prefix - 0xb7; val l = len(n, pos + 1); data.copyOfRange(pos + 1 + n, pos + 1 + n + l) to pos + 1 + n + l }
            else -> {
                val (start, l) = if (prefix <= 0xf7) (pos + 1) to (prefix - 0xc0) else { val n = prefix - 0xf7; (pos + 1 + n) to len(n, pos + 1) }
                val items = ArrayList<Any>()
                var p = start
                while (p < start + l) {
                    val (item, next) = decodeAt(data, p)
                    items.add(item)
                    p = next
                }
                items to start + l
            }
        }
    }

    // ---- EIP-712 ----

    /** The EIP-712 signing hash of a typed-data JSON (types, primaryType, domain, message). */
    fun typedDataHash(typedData: JSONObject): ByteArray {
        val types = typedData.getJSONObject("types")
        return keccak(
            byteArrayOf(0x19, 0x01) +
                hashStruct("EIP712Domain", typedData.getJSONObject("domain"), types) +
                hashStruct(typedData.getString("primaryType"), typedData.getJSONObject("message"), types),
        )
    }

    private fun hashStruct(type: String, value: JSONObject, types: JSONObject): ByteArray =
        keccak(keccak(encodeType(type, types).toByteArray()) + encodeData(type, value, types))

    private fun fields(type: String, types: JSONObject): List<Pair<String, String>> {
        val array = types.optJSONArray(type) ?: return emptyList()
        return (0 until array.length()).map { array.getJSONObject(it).let { f -> f.getString("name") to f.getString("type") } }
    }

    private fun baseType(type: String) = type.substringBefore('[')

    private fun dependencies(type: String, types: JSONObject, found: MutableSet<String>) {
        val base = baseType(type)
        if (base in found || !types.has(base)) return
        found.add(base)
        fields(base, types).forEach { dependencies(it.second, types, found) }
    }

    private fun encodeType(type: String, types: JSONObject): String {
        val deps = LinkedHashSet<String>()
        dependencies(type, types, deps)
        deps.remove(type)
        return (listOf(type) + deps.sorted()).joinToString("") { t ->
            "$t(" + fields(t, types).joinToString(",") { "${it.second} ${it.first}" } + ")"
        }
    }

    private fun encodeData(type: String, value: JSONObject, types: JSONObject): ByteArray =
        fields(type, types).fold(ByteArray(0)) { acc, (name, fieldType) -> acc + encodeValue(fieldType, value.opt(name), types) }

    private fun encodeValue(type: String, value: Any?, types: JSONObject): ByteArray {
        if (type.endsWith("]")) {
            val inner = type.substring(0, type.lastIndexOf('['))
            val array = value as? JSONArray ?: JSONArray()
            return keccak((0 until array.length()).fold(ByteArray(0)) { acc, i -> acc + encodeValue(inner, array.get(i), types) })
        }
        if (types.has(type)) {
            return if (value == null || value == JSONObject.NULL) ByteArray(32) else hashStruct(type, value as JSONObject, types)
        }
        return when {
            type == "string" -> keccak((value?.toString() ?: "").toByteArray())
            type == "bytes" -> keccak(unhex(value?.toString() ?: ""))
            type == "bool" -> pad32(if (value == true || value == "true") BigInteger.ONE else BigInteger.ZERO)
            type == "address" -> ByteArray(12) + unhex(value.toString()).let { ByteArray(20 - it.size) + it }
            type.startsWith("bytes") -> unhex(value.toString()).let { it + ByteArray(32 - it.size) }
            type.startsWith("uint") -> pad32(quantity(value) ?: BigInteger.ZERO)
            type.startsWith("int") -> {
                val v = quantity(value) ?: BigInteger.ZERO
                pad32(if (v.signum() < 0) BigInteger.ONE.shiftLeft(256).add(v) else v)
            }
            else -> throw IllegalArgumentException("Unsupported EIP-712 type $type")
        }
    }
}
