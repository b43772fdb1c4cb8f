/*
 * Keeps secrets, used time steps and MFA tokens only in this object's in-memory maps, so every
 * TOTP enrollment and MFA token is gone when the process ends, whereas the backend it imitates
 * keeps a user's enrolled factor.
 */
package backend

import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the backend's TOTP factor on an [AuthBackend]. Each user gets a random secret;
 * codes follow RFC 6238 (HMAC-SHA1 over 30-second steps, 6 digits, one step of drift either way,
 * no code accepted twice). A code made from a new secret enrolls it and marks the factor in the
 * user's "mfa_methods"; a code made from the enrolled secret earns a short-lived MFA token, which
 * removing the factor needs, as does starting a new enrollment once the user has a factor.
 *
 * @param otherMfaTokens also accepts the MFA tokens other factors' routes issued (user id, token)
 */
class MfaRoutes(
    private val backend: AuthBackend,
    private val otherMfaTokens: (String, String?) -> Boolean = { _, _ -> false },
) {
    /** User id to the secret of an enrollment not confirmed yet. */
    private val pendingSecrets = ConcurrentHashMap<String, ByteArray>()

    /** User id to the enrolled secret. */
    private val secrets = ConcurrentHashMap<String, ByteArray>()

    /** User id to the last time step a code was accepted for. */
    private val lastSteps = ConcurrentHashMap<String, Long>()

    /** MFA token to its user and when it expires. */
    private val mfaTokens = ConcurrentHashMap<String, Pair<String, Long>>()

    private val random = SecureRandom()

    /** Adds the TOTP routes to the backend. */
    fun register() {
        backend.route("POST mfa/totp/init") { init(it) }
        backend.route("POST mfa/totp/enroll") { enroll(it) }
        backend.route("POST mfa/totp/verify") { verify(it) }
        backend.route("POST mfa/totp/unenroll") { unenroll(it) }
    }

    private fun init(call: AuthBackend.Call): JSONObject {
        val userId = backend.userOf(call)
        val user = backend.users.getValue(userId)
        if (user.getJSONArray("mfa_methods").length() > 0) checkMfaToken(call, userId)
        val secret = ByteArray(20).also { random.nextBytes(it) }
        pendingSecrets[userId] = secret
        val encoded = base32(secret)
        return JSONObject().put("secret", encoded).put("auth_url", authUrl(user, encoded))
    }

    private fun enroll(call: AuthBackend.Call): JSONObject {
        val userId = backend.userOf(call)
        val secret = pendingSecrets[userId]
            ?: throw AuthBackend.ApiError(400, "no_pending_enrollment", "No TOTP enrollment was started")
        checkCode(userId, secret, call.body.getString("code"))
        pendingSecrets.remove(userId)
        secrets[userId] = secret
        val user = backend.users.getValue(userId)
        synchronized(backend) {
            val methods = user.getJSONArray("mfa_methods")
            removeTotp(methods)
            methods.put(JSONObject().put("type", "totp").put("verified_at", AuthBackend.now()))
        }
        return JSONObject().put("user", user)
    }

    private fun verify(call: AuthBackend.Call): JSONObject {
        val userId = backend.userOf(call)
        val secret = secrets[userId] ?: throw AuthBackend.ApiError(400, "totp_not_enrolled", "The user has no TOTP factor")
        checkCode(userId, secret, call.body.getString("code"))
        val token = backend.randomToken()
        mfaTokens[token] = userId to (AuthBackend.now() + MFA_TOKEN_SECONDS)
        return JSONObject().put("token", token)
    }

    private fun unenroll(call: AuthBackend.Call): JSONObject {
        val userId = backend.userOf(call)
        checkMfaToken(call, userId)
        secrets.remove(userId) ?: throw AuthBackend.ApiError(400, "totp_not_enrolled", "The user has no TOTP factor")
        val user = backend.users.getValue(userId)
        synchronized(backend) { removeTotp(user.getJSONArray("mfa_methods")) }
        return JSONObject().put("user", user)
    }

    /** True when [token] is an unexpired MFA token of [userId], issued here or by the other factors. */
    fun hasMfaToken(userId: String, token: String?): Boolean =
        token != null && mfaTokens[token]?.let { it.first == userId && it.second >= AuthBackend.now() } == true ||
            otherMfaTokens(userId, token)

    /** Checks the call's MFA token (the header ending in "-mfa-token") belongs to [userId] and has not expired. */
    fun checkMfaToken(call: AuthBackend.Call, userId: String) {
        val token = call.headers.entries.firstOrNull { it.key.endsWith("-mfa-token") }?.value
            ?: throw AuthBackend.ApiError(403, "mfa_token_required", "An MFA token is required")
        if (!hasMfaToken(userId, token)) throw AuthBackend.ApiError(403, "invalid_mfa_token", "The MFA token is not valid")
    }

    /** Accepts [code] for the current step or one either side, once; a later step than the last one used. */
    @Synchronized
    private fun checkCode(userId: String, secret: ByteArray, code: String) {
        val now = AuthBackend.now() / STEP_SECONDS
        val step = (now - 1..now + 1).firstOrNull {
            it > (lastSteps[userId] ?: -1) && MessageDigest.isEqual(totpCode(secret, it).toByteArray(), code.toByteArray())
        } ?: throw AuthBackend.ApiError(400, "invalid_code", "The code is wrong or has expired")
        lastSteps[userId] = step
    }

    private fun removeTotp(methods: JSONArray) {
        for (i in methods.length() - 1 downTo 0) {
            if (methods.getJSONObject(i).getString("type") == "totp") methods.remove(i)
        }
    }

    /** The otpauth URL an authenticator app reads, labelled with the user's email or id. */
    private fun authUrl(user: JSONObject, secret: String): String {
        val accounts = user.getJSONArray("linked_accounts")
        val label = (0 until accounts.length()).map { accounts.getJSONObject(it) }
            .firstOrNull { it.getString("type") == "email" }?.getString("address") ?: user.getString("id")
        return "otpauth://totp/" + encode("$ISSUER:$label") + "?secret=$secret&issuer=" + encode(ISSUER) +
            "&algorithm=SHA1&digits=6&period=$STEP_SECONDS"
    }

    companion object {
        const val STEP_SECONDS = 30L
        const val MFA_TOKEN_SECONDS = 900L
        private const val ISSUER = "Example app"

        private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
    }
}

/** Adds the TOTP routes to [backend]; the example host calls this when it starts the backend. */
fun registerMfaRoutes(backend: AuthBackend, otherMfaTokens: (String, String?) -> Boolean = { _, _ -> false }): MfaRoutes =
    MfaRoutes(backend, otherMfaTokens).also { it.register() }

/** The code an authenticator app shows at [timeSeconds] for the base32 [secret] (what the example's user types). */
fun totpCode(secret: String, timeSeconds: Long = AuthBackend.now()): String =
    totpCode(base32Decode(secret), timeSeconds / MfaRoutes.STEP_SECONDS)

/** RFC 6238 / RFC 4226: HMAC-SHA1 of the big-endian step, dynamically truncated to 6 digits. */
fun totpCode(secret: ByteArray, step: Long): String {
    val hash = Mac.getInstance("HmacSHA1").run {
        init(SecretKeySpec(secret, "HmacSHA1"))
        doFinal(ByteBuffer.allocate(8).putLong(step).array())
    }
    val offset = hash[hash.size - 1].toInt() and 0x0f
    val binary = ((hash[offset].toInt() and 0x7f) shl 24) or ((hash[offset + 1].toInt() and 0xff) shl 16) or
        ((hash[offset + 2].toInt() and 0xff) shl 8) or (hash[offset + 3].toInt() and 0xff)
    return String.format("%06d", binary % 1_000_000)
}

private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

/** RFC 4648 base32 without padding, as authenticator apps take secrets. */
fun base32(bytes: ByteArray): String {
    val out = StringBuilder()
    var buffer = 0
    var bits = 0
    for (b in bytes) {
        buffer = (buffer shl 8) or (b.toInt() and 0xff)
        bits += 8
        while (bits >= 5) {
            out.append(BASE32[(buffer shr (bits - 5)) and 31])
            bits -= 5
        }
    }
    if (bits > 0) out.append(BASE32[(buffer shl (5 - bits)) and 31])
    return out.toString()
}

/** Reads base32, ignoring case, spaces and padding. */
fun base32Decode(text: String): ByteArray {
    val out = java.io.ByteArrayOutputStream()
    var buffer = 0
    var bits = 0
    for (c in text.uppercase()) {
        if (c == '=' || c == ' ') continue
        val value = BASE32.indexOf(c)
        require(value >= 0) { "Not base32: $c" }
        buffer = (buffer shl 5) or value
        bits += 5
        if (bits >= 8) {
            out.write((buffer shr (bits - 8)) and 0xff)
            bits -= 8
        }
    }
    return out.toByteArray()
}
