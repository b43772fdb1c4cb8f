/*
 * Provides Ed25519 keys and signatures, Base58, compact-u16 and the Solana transaction wire form,
 * so the node can verify and identify sent transactions.
 */
package chain

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * Part of the chain and wallet-page stand-ins (not SDK code): Ed25519 keys and signatures,
 * Base58, and the Solana transaction wire form (compact-u16 counts, signatures, message).
 */
object SolanaCrypto {
    private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

    /** The 32-byte public key of a 32-byte Ed25519 seed. */
    fun publicKey(seed: ByteArray): ByteArray = Ed25519PrivateKeyParameters(seed, 0).generatePublicKey().encoded

    fun sign(seed: ByteArray, message: ByteArray): ByteArray {
        val signer = Ed25519Signer()
        signer.init(true, Ed25519PrivateKeyParameters(seed, 0))
        signer.update(message, 0, message.size)
        return signer.generateSignature()
    }

    fun verify(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean {
        if (publicKey.size != 32 || signature.size != 64) return false
        val verifier = Ed25519Signer()
        verifier.init(false, Ed25519PublicKeyParameters(publicKey, 0))
        verifier.update(message, 0, message.size)
        return verifier.verifySignature(signature)
    }

    fun base58(bytes: ByteArray): String {
        val zeros = bytes.takeWhile { it.toInt() == 0 }.size
        var value = BigInteger(1, bytes)
        val out = StringBuilder()
        val base = BigInteger.valueOf(58)
        while (value.signum() > 0) {
            val qr = value.divideAndRemainder(base)
            out.append(ALPHABET[qr[1].toInt()])
            value = qr[0]
        }
        repeat(zeros) { out.append('1') }
        return out.reverse().toString()
    }

    fun unbase58(text: String): ByteArray {
        var value = BigInteger.ZERO
        for (c in text) {
            val digit = ALPHABET.indexOf(c)
            require(digit >= 0) { "Invalid Base58 character '$c'" }
            value = value.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(digit.toLong()))
        }
        val zeros = text.takeWhile { it == '1' }.length
        val body = if (value.signum() == 0) ByteArray(0) else value.toByteArray().let { if (it.size > 1 && it[0].toInt() == 0) it.copyOfRange(1, it.size) else it }
        return ByteArray(zeros) + body
    }

    fun compactU16(value: Int): ByteArray {
        val out = ByteArrayOutputStream()
        var v = value
        while (true) {
            val b = v and 0x7f
            v = v shr 7
            if (v == 0) {
                out.write(b)
                return out.toByteArray()
            }
            out.write(b or 0x80)
        }
    }

    /** Reads a compact-u16 at [pos]: the value and the position after it. */
    fun readCompactU16(data: ByteArray, pos: Int): Pair<Int, Int> {
        var value = 0
        for (i in 0 until 3) {
            val b = data[pos + i].toInt() and 0xff
            value = value or ((b and 0x7f) shl (7 * i))
            if (b and 0x80 == 0) return value to pos + i + 1
        }
        throw IllegalArgumentException("Bad compact-u16")
    }

    /** A transaction split into its signatures and its message, with the message's account keys. */
    class Transaction(val signatures: List<ByteArray>, val message: ByteArray) {
        /**
         * The message is read only in the legacy layout, with the header in its first three bytes
         * and the keys from byte 3. Solana's versioned messages start with a version byte that
         * this code does not handle.
         */
        val requiredSignatures: Int get() = message[0].toInt() and 0xff

        val accountKeys: List<ByteArray>
            get() {
                val (count, start) = readCompactU16(message, 3)
                return (0 until count).map { message.copyOfRange(start + 32 * it, start + 32 * it + 32) }
            }

        val recentBlockhash: ByteArray
            get() {
                val (count, start) = readCompactU16(message, 3)
                val at = start + 32 * count
                return message.copyOfRange(at, at + 32)
            }

        /** Whether every required signer signed the message. */
        fun verify(): Boolean {
            val keys = accountKeys
            return requiredSignatures <= signatures.size &&
                (0 until requiredSignatures).all { verify(keys[it], message, signatures[it]) }
        }

        fun serialize(): ByteArray = compactU16(signatures.size) + signatures.fold(ByteArray(0)) { a, s -> a + s } + message
    }

    fun parseTransaction(bytes: ByteArray): Transaction {
        val (count, start) = readCompactU16(bytes, 0)
        val signatures = (0 until count).map { bytes.copyOfRange(start + 64 * it, start + 64 * it + 64) }
        return Transaction(signatures, bytes.copyOfRange(start + 64 * count, bytes.size))
    }
}
