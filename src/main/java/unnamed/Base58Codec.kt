package unnamed

import java.math.BigInteger

/** The 58 characters of a Base58 alphabet, in digit order. */
class Alphabet(val characters: String) {
    init {
        require(characters.length == 58) { "A Base58 alphabet has 58 characters" }
    }
}

/** Base58 text for bytes (Solana keys and signatures); each leading zero byte becomes the first character. */
object Base58Codec {
    /** Bitcoin's alphabet, which Solana uses. */
    @JvmField
    val ALPHABET = Alphabet("123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz")

    @JvmField
    val DEFAULT = ALPHABET

    private val BASE = BigInteger.valueOf(58)

    @JvmStatic
    fun encode(bytes: ByteArray): String = encode(ALPHABET, bytes)

    @JvmStatic
    fun encode(alphabet: Alphabet, bytes: ByteArray): String {
        val digits = StringBuilder()
        var n = BigInteger(1, bytes)
        while (n.signum() > 0) {
            val (quotient, remainder) = n.divideAndRemainder(BASE)
            digits.append(alphabet.characters[remainder.toInt()])
            n = quotient
        }
        bytes.takeWhile { it.toInt() == 0 }.forEach { _ -> digits.append(alphabet.characters[0]) }
        return digits.reverse().toString()
    }

    @JvmStatic
    fun decode(alphabet: Alphabet, text: String): ByteArray {
        var n = BigInteger.ZERO
        for (c in text) {
            val digit = alphabet.characters.indexOf(c)
            require(digit >= 0) { "'$c' is not a Base58 character" }
            n = n.multiply(BASE).add(BigInteger.valueOf(digit.toLong()))
        }
        val magnitude = n.toByteArray().let { if (it.size > 1 && it[0].toInt() == 0) it.copyOfRange(1, it.size) else it }
        val zeros = text.takeWhile { it == alphabet.characters[0] }.length
        return ByteArray(zeros) + if (n.signum() == 0) ByteArray(0) else magnitude
    }
}
