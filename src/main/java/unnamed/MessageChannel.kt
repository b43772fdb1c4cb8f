package unnamed

/**
 * Makes authorization signatures over a payload (a canonical request envelope, or raw bytes) with
 * the user's authorization key; [AuthFacade] is the one that does.
 */
interface MessageChannel {
    suspend fun sign(payload: String): Result<String>

    suspend fun sign(payload: ByteArray): Result<String>
}

typealias RequestEncoder = CanonicalJsonEncoder

/** The user object's name for signing with the authorization key. */
suspend fun MessageChannel.process(payload: String): Result<String> = sign(payload)

suspend fun MessageChannel.process(payload: ByteArray): Result<String> = sign(payload)
