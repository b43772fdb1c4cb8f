/*
 * Both sign overloads, one taking a string and one taking raw bytes, answer the signature as a
 * Result<String>.
 */
package unnamed

/**
 * Makes authorization signatures over a payload (a canonical request envelope, or raw bytes) with
 * the user's authorization key; [AuthFacade] is the one that does.
 */
interface MessageChannel {
    suspend fun sign(payload: String): Result<String>

    suspend fun sign(payload: ByteArray): Result<String>
}
