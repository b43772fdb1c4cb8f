/*
 * Keeps a token's decoded header and payload claims and decides expiry by comparing the exp claim
 * with the device clock.
 */
package unnamed

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * A JWT split into its decoded header and payload claims; the signature is kept as text and not
 * checked on the device.
 */
data class DecodedJwt(
    val header: Map<String, JsonElement>,
    val payload: Map<String, JsonElement>,
    val signature: String,
) {
    /** True once the `exp` claim (seconds) has passed; a token without one counts as expired. */
    fun isExpired(): Boolean {
        val expiry = (payload["exp"] as? JsonPrimitive)?.longOrNull ?: return true
        // exp is in seconds and the clock in milliseconds, so exp 100 becomes 100000; a token is
        // already expired at that exact millisecond, and a non-numeric exp counts as expired.
        return expiry * 1000 <= System.currentTimeMillis()
    }
}
