/*
 * Writes a head, major type in the top three bits and length in up to 8 more bytes, then the
 * payload; Reader walks heads back recursively.
 */
package authenticator

import java.io.ByteArrayOutputStream

/**
 * The few CBOR items WebAuthn uses (RFC 8949): unsigned and negative integers, byte and text
 * strings, arrays and maps. Part of the passkey stand-ins (not SDK code): the software
 * authenticator writes attestation objects and COSE keys with it, the backend reads them.
 */
object Cbor {
    fun encode(value: Any?): ByteArray = ByteArrayOutputStream().also { write(it, value) }.toByteArray()

    private fun head(out: ByteArrayOutputStream, major: Int, length: Long) {
        val type = major shl 5
        when {
            length < 24 -> out.write(type or length.toInt())
            length < 0x100 -> { out.write(type or 24); out.write(length.toInt()) }
            length < 0x10000 -> { out.write(type or 25); for (s in intArrayOf(8, 0)) out.write((length shr s).toInt() and 0xff) }
            length < 0x100000000L -> { out.write(type or 26); for (s in intArrayOf(24, 16, 8, 0)) out.write((length shr s).toInt() and 0xff) }
            else -> { out.write(type or 27); for (s in 56 downTo 0 step 8) out.write((length shr s).toInt() and 0xff) }
        }
    }

    private fun write(out: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is Int -> write(out, value.toLong())
            is Long -> if (value >= 0) head(out, 0, value) else head(out, 1, -1 - value)
            is ByteArray -> { head(out, 2, value.size.toLong()); out.write(value) }
            is String -> value.toByteArray(Charsets.UTF_8).let { head(out, 3, it.size.toLong()); out.write(it) }
            is List<*> -> { head(out, 4, value.size.toLong()); value.forEach { write(out, it) } }
            is Map<*, *> -> { head(out, 5, value.size.toLong()); value.forEach { (k, v) -> write(out, k); write(out, v) } }
            else -> throw IllegalArgumentException("No CBOR form for $value")
        }
    }

    /** Reads one item; integers come back as Long, maps as LinkedHashMap. */
    fun decode(bytes: ByteArray): Any? = Reader(bytes).read()

    /** Reads one item at the start of [bytes] and answers how many bytes it took. */
    fun decodePrefix(bytes: ByteArray): Pair<Any?, Int> = Reader(bytes).let { it.read() to it.position }

    private class Reader(val bytes: ByteArray) {
        var position = 0

        private fun byte(): Int = bytes[position++].toInt() and 0xff

        private fun length(info: Int): Long =
            when (info) {
                in 0..23 -> info.toLong()
                24 -> byte().toLong()
                25 -> (byte().toLong() shl 8) or byte().toLong()
                26 -> (0 until 4).fold(0L) { acc, _ -> (acc shl 8) or byte().toLong() }
                27 -> (0 until 8).fold(0L) { acc, _ -> (acc shl 8) or byte().toLong() }
                else -> throw IllegalArgumentException("Unsupported CBOR length $info")
            }

        /**
         * Unlike full CBOR, tags, floats, true, false and null (major types 6 and 7) throw here,
         * as do indefinite lengths, and encode rejects null and Boolean.
         */
        fun read(): Any? {
            val initial = byte()
            val major = initial shr 5
            val length = length(initial and 0x1f)
            return when (major) {
                0 -> length
                1 -> -1 - length
                2 -> bytes.copyOfRange(position, position + length.toInt()).also { position += length.toInt() }
                3 -> String(bytes, position, length.toInt(), Charsets.UTF_8).also { position += length.toInt() }
                4 -> (0 until length).map { read() }
                5 -> LinkedHashMap<Any?, Any?>().also { map -> repeat(length.toInt()) { map[read()] = read() } }
                else -> throw IllegalArgumentException("Unsupported CBOR major type $major")
            }
        }
    }
}
