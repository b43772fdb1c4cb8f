/*
 * Registers in-memory WebAuthn and MFA routes on the backend, and `registerMfaPasskeyRoutes`
 * builds the object and calls `register()` in one step. Each init route stores a random single-use
 * challenge tagged with its purpose, relying party and optional user, and the matching finish
 * route removes it before checking the client data type, origin, relying-party hash and flags. A
 * registration then reads the credential id and COSE P-256 key out of authData and keeps it in
 * `passkeys`. An assertion is verified against that stored key over authData plus the client-data
 * hash, and the stored counter moves forward. A verified SMS code or MFA passkey earns a token
 * valid for `MFA_TOKEN_SECONDS`, and SMS unenrollment needs such a token or one accepted by
 * `otherMfaTokens`. Changes to the shared user JSON objects happen under `synchronized(user)`, and
 * all expiries are measured with `AuthBackend.now()`.
 */
package backend

import authenticator.Cbor
import java.math.BigInteger
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the passkey and MFA routes of the auth API on an [AuthBackend] (not SDK code):
 * passkey signup, login, link and unlink with WebAuthn checked for real (challenge, origin,
 * relying-party hash, flags, counter, and the ES256 signature against the public key stored at
 * registration); SMS MFA with random printed codes; passkey MFA; and the MFA tokens a verified
 * second factor earns, which [hasMfaToken] checks for the routes that want one.
 */
class MfaPasskeyRoutes(private val backend: AuthBackend) {
    /** A passkey registered with the backend. */
    private class StoredPasskey(val id: String, val userId: String, val rpId: String, val publicKey: PublicKey) {
        @Volatile
        var counter = 0L
    }

    /** An unanswered challenge: what it is for, on which relying party, for which user (if any). */
    private class Challenge(val purpose: String, val rpId: String, val userId: String?, val userHandle: String?, val expires: Long)

    private val passkeys = ConcurrentHashMap<String, StoredPasskey>()
    private val challenges = ConcurrentHashMap<String, Challenge>()

    /** User id to the phone enrolled for SMS MFA; pending codes by user id (phone, code, expiry). */
    private val smsPhones = ConcurrentHashMap<String, String>()
    val smsCodes = ConcurrentHashMap<String, Triple<String, String, Long>>()

    /** User id to the credential ids that count as passkey MFA. */
    private val mfaPasskeys = ConcurrentHashMap<String, Set<String>>()

    /** MFA token to its user id and expiry. */
    private val mfaTokens = ConcurrentHashMap<String, Pair<String, Long>>()

    private val random = SecureRandom()

    /** Also accepts the MFA tokens other factors' routes issued (user id, token), e.g. TOTP's. */
    @Volatile
    var otherMfaTokens: (String, String?) -> Boolean = { _, _ -> false }

    /** Adds the passkey and MFA routes to [backend]. */
    fun register() {
        backend.route("POST passkeys/register/init") { call ->
            val rpId = call.body.getString("relying_party")
            val handle = B64.encodeToString(ByteArray(16).also { random.nextBytes(it) })
            creationOptions(rpId, challenge("register", rpId, null, handle), handle, "Passkey user", emptyList())
        }
        backend.route("POST passkeys/register") { call ->
            val registered = checkRegistration(call.body, "register", null)
            if (backend.findUser("passkey", "credential_id", registered.id) != null) {
                throw AuthBackend.ApiError(400, "account_already_linked", "This passkey is already registered")
            }
            val user = backend.findOrCreateUser("passkey", "credential_id", registered.id)
            synchronized(user) {
                val accounts = user.getJSONArray("linked_accounts")
                val account = accounts.getJSONObject(accounts.length() - 1)
                passkeyAccount(registered).keys().forEach { account.put(it, passkeyAccount(registered).get(it)) }
            }
            passkeys[registered.id] = StoredPasskey(registered.id, user.getString("id"), registered.rpId, registered.publicKey)
            backend.session(user, "passkey")
        }
        backend.route("POST passkeys/authenticate/init") { call ->
            val rpId = call.body.getString("relying_party")
            requestOptions(rpId, challenge("authenticate", rpId, null, null), emptyList())
        }
        backend.route("POST passkeys/authenticate") { call ->
            val stored = checkAssertion(call.body, "authenticate", null)
            backend.session(backend.users.getValue(stored.userId), "passkey")
        }
        backend.route("POST passkeys/link/init") { call ->
            val userId = backend.userOf(call)
            val rpId = call.body.getString("relying_party")
            val handle = B64.encodeToString(userId.toByteArray())
            // No exclude list: the user may keep several passkeys on one device.
            creationOptions(rpId, challenge("link", rpId, userId, handle), handle, userId, emptyList())
        }
        backend.route("POST passkeys/link") { call ->
            val user = backend.users.getValue(backend.userOf(call))
            val registered = checkRegistration(call.body, "link", user.getString("id"))
            if (backend.findUser("passkey", "credential_id", registered.id) != null) {
                throw AuthBackend.ApiError(400, "account_already_linked", "This passkey is already linked")
            }
            passkeys[registered.id] = StoredPasskey(registered.id, user.getString("id"), registered.rpId, registered.publicKey)
            backend.link(user, passkeyAccount(registered))
            user
        }
        backend.route("POST passkeys/unlink") { call ->
            val user = backend.users.getValue(backend.userOf(call))
            val credentialId = call.body.getString("credential_id")
            backend.unlink(user, "passkey", "credential_id", credentialId)
            passkeys.remove(credentialId)
            if (call.body.optBoolean("remove_as_mfa", false)) {
                val remaining = mfaPasskeys[user.getString("id")].orEmpty() - credentialId
                setPasskeyMfa(user, remaining)
            }
            user
        }
        smsRoutes()
        passkeyMfaRoutes()
    }

    /** True when [token] is an unexpired MFA token of [userId] that these routes issued. */
    fun hasMfaToken(userId: String, token: String?): Boolean =
        token != null && mfaTokens[token]?.let { it.first == userId && it.second >= AuthBackend.now() } == true

    /** True when [userId] has any second factor enrolled. */
    fun hasMfa(userId: String): Boolean = (backend.users[userId]?.optJSONArray("mfa_methods")?.length() ?: 0) > 0

    private fun smsRoutes() {
        backend.route("POST mfa/sms/enroll/init") { call ->
            val userId = backend.userOf(call)
            sendSmsCode(userId, call.body.getString("phone_number"))
            JSONObject().put("success", true)
        }
        backend.route("POST mfa/sms/enroll") { call ->
            val user = backend.users.getValue(backend.userOf(call))
            val phone = checkSmsCode(user.getString("id"), call.body.getString("code"))
            if (phone != call.body.getString("phone_number")) throw AuthBackend.ApiError(400, "invalid_code", "The code was sent to another number")
            smsPhones[user.getString("id")] = phone
            setMfaMethod(user, "sms", true)
            user
        }
        backend.route("POST mfa/sms/init") { call ->
            val userId = backend.userOf(call)
            val phone = smsPhones[userId] ?: throw AuthBackend.ApiError(400, "mfa_not_enrolled", "SMS MFA is not enrolled")
            sendSmsCode(userId, phone)
            JSONObject().put("success", true)
        }
        backend.route("POST mfa/sms/verify") { call ->
            val userId = backend.userOf(call)
            if (!smsPhones.containsKey(userId)) throw AuthBackend.ApiError(400, "mfa_not_enrolled", "SMS MFA is not enrolled")
            checkSmsCode(userId, call.body.getString("code"))
            JSONObject().put("token", mfaToken(userId))
        }
        backend.route("POST mfa/sms/unenroll") { call ->
            val user = backend.users.getValue(backend.userOf(call))
            val token = call.body.optString("mfa_token", null)
            if (!hasMfaToken(user.getString("id"), token) && !otherMfaTokens(user.getString("id"), token)) {
                throw AuthBackend.ApiError(403, "mfa_verification_required", "Verify MFA before removing it")
            }
            smsPhones.remove(user.getString("id"))
            setMfaMethod(user, "sms", false)
            user
        }
    }

    private fun passkeyMfaRoutes() {
        backend.route("POST mfa/passkeys/init") { call ->
            val userId = backend.userOf(call)
            val rpId = call.body.getString("relying_party")
            val enrolled = mfaPasskeys[userId].orEmpty()
            if (enrolled.isEmpty()) throw AuthBackend.ApiError(400, "mfa_not_enrolled", "Passkey MFA is not enrolled")
            requestOptions(rpId, challenge("mfa", rpId, userId, null), enrolled.toList())
        }
        backend.route("POST mfa/passkeys/verify") { call ->
            val userId = backend.userOf(call)
            val stored = checkAssertion(call.body, "mfa", userId)
            if (stored.id !in mfaPasskeys[userId].orEmpty()) throw AuthBackend.ApiError(400, "invalid_credential", "This passkey is not enrolled for MFA")
            JSONObject().put("token", mfaToken(userId))
        }
        backend.route("POST mfa/passkeys/enrollment") { call ->
            val user = backend.users.getValue(backend.userOf(call))
            val userId = user.getString("id")
            val ids = call.body.getJSONArray("credential_ids").let { array -> (0 until array.length()).map { array.getString(it) }.toSet() }
            ids.forEach { id ->
                if (passkeys[id]?.userId != userId) throw AuthBackend.ApiError(400, "invalid_credential", "Passkey $id is not the user's")
            }
            val previous = mfaPasskeys[userId].orEmpty()
            setPasskeyMfa(user, ids)
            if (ids.isEmpty() && call.body.optBoolean("remove_for_login", false)) {
                previous.forEach { id ->
                    backend.unlink(user, "passkey", "credential_id", id)
                    passkeys.remove(id)
                }
            }
            user
        }
    }

    // ---- WebAuthn ----

    private class Registered(val id: String, val rpId: String, val publicKey: PublicKey, val publicKeyDer: ByteArray)

    private fun challenge(purpose: String, rpId: String, userId: String?, userHandle: String?): String {
        val challenge = B64.encodeToString(ByteArray(32).also { random.nextBytes(it) })
        challenges[challenge] = Challenge(purpose, rpId, userId, userHandle, AuthBackend.now() + CHALLENGE_SECONDS)
        return challenge
    }

    private fun creationOptions(rpId: String, challenge: String, userHandle: String, name: String, exclude: List<String>): JSONObject =
        JSONObject()
            .put("rp", JSONObject().put("id", rpId).put("name", rpId))
            .put("user", JSONObject().put("id", userHandle).put("name", name).put("displayName", name))
            .put("challenge", challenge)
            .put("pubKeyCredParams", JSONArray().put(JSONObject().put("type", "public-key").put("alg", -7)))
            .put("timeout", 60000)
            .put("excludeCredentials", JSONArray(exclude.map { JSONObject().put("type", "public-key").put("id", it) }))
            .put("authenticatorSelection", JSONObject().put("residentKey", "required").put("userVerification", "required"))
            .put("attestation", "none")

    private fun requestOptions(rpId: String, challenge: String, allow: List<String>): JSONObject =
        JSONObject()
            .put("challenge", challenge)
            .put("rpId", rpId)
            .put("timeout", 60000)
            .put("userVerification", "required")
            .put("allowCredentials", JSONArray(allow.map { JSONObject().put("type", "public-key").put("id", it) }))

    /** Takes the challenge the client data names, if it is unanswered, for [purpose] and [userId]. */
    private fun takeChallenge(clientData: JSONObject, type: String, purpose: String, rpId: String, userId: String?): Challenge {
        if (clientData.getString("type") != type) throw AuthBackend.ApiError(400, "invalid_credential", "Client data is not $type")
        val challenge = challenges.remove(clientData.getString("challenge"))
        if (challenge == null || challenge.expires < AuthBackend.now() || challenge.purpose != purpose || challenge.rpId != rpId || challenge.userId != userId) {
            throw AuthBackend.ApiError(400, "invalid_challenge", "The challenge is unknown, used or expired")
        }
        val origin = clientData.getString("origin")
        if (origin != "https://$rpId" && !origin.startsWith("android:apk-key-hash:")) {
            throw AuthBackend.ApiError(400, "invalid_origin", "Origin $origin is not allowed for $rpId")
        }
        return challenge
    }

    private fun checkRpHash(authData: ByteArray, rpId: String, flags: Int) {
        if (!MessageDigest.isEqual(authData.copyOfRange(0, 32), sha256(rpId.toByteArray()))) {
            throw AuthBackend.ApiError(400, "invalid_credential", "Authenticator data is for another relying party")
        }
        if (authData[32].toInt() and flags != flags) throw AuthBackend.ApiError(400, "invalid_credential", "User presence or verification missing")
    }

    /** Checks a registration response (attestation "none") and reads its credential and public key. */
    private fun checkRegistration(body: JSONObject, purpose: String, userId: String?): Registered {
        val rpId = body.getString("relying_party")
        val credential = body.getJSONObject("authenticator_response")
        val response = credential.getJSONObject("response")
        val clientData = JSONObject(String(B64D.decode(response.getString("clientDataJSON"))))
        takeChallenge(clientData, "webauthn.create", purpose, rpId, userId)
        @Suppress("UNCHECKED_CAST")
        val attestation = Cbor.decode(B64D.decode(response.getString("attestationObject"))) as Map<Any?, Any?>
        if (attestation["fmt"] != "none") throw AuthBackend.ApiError(400, "invalid_credential", "Only attestation none is taken")
        val authData = attestation["authData"] as ByteArray
        checkRpHash(authData, rpId, 0x01 or 0x04 or 0x40)
        val idLength = ((authData[53].toInt() and 0xff) shl 8) or (authData[54].toInt() and 0xff)
        val id = B64.encodeToString(authData.copyOfRange(55, 55 + idLength))
        if (id != credential.getString("id")) throw AuthBackend.ApiError(400, "invalid_credential", "Credential id does not match")
        @Suppress("UNCHECKED_CAST")
        val coseKey = Cbor.decodePrefix(authData.copyOfRange(55 + idLength, authData.size)).first as Map<Any?, Any?>
        if (coseKey[1L] != 2L || coseKey[3L] != -7L || coseKey[-1L] != 1L) throw AuthBackend.ApiError(400, "invalid_credential", "Only ES256 P-256 keys are taken")
        val parameters = AlgorithmParameters.getInstance("EC").apply { init(ECGenParameterSpec("secp256r1")) }.getParameterSpec(ECParameterSpec::class.java)
        val point = ECPoint(BigInteger(1, coseKey[-2L] as ByteArray), BigInteger(1, coseKey[-3L] as ByteArray))
        val publicKey = KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(point, parameters))
        return Registered(id, rpId, publicKey, publicKey.encoded)
    }

    /** Checks an assertion against the stored public key; answers the passkey. */
    private fun checkAssertion(body: JSONObject, purpose: String, userId: String?): StoredPasskey {
        val rpId = body.getString("relying_party")
        val credential = body.getJSONObject("authenticator_response")
        val response = credential.getJSONObject("response")
        val clientDataBytes = B64D.decode(response.getString("clientDataJSON"))
        val clientData = JSONObject(String(clientDataBytes))
        if (body.has("challenge") && body.getString("challenge") != clientData.getString("challenge")) {
            throw AuthBackend.ApiError(400, "invalid_challenge", "The assertion signs another challenge")
        }
        takeChallenge(clientData, "webauthn.get", purpose, rpId, userId)
        val stored = passkeys[credential.getString("id")] ?: throw AuthBackend.ApiError(400, "invalid_credential", "Unknown passkey")
        if (stored.rpId != rpId || (userId != null && stored.userId != userId)) throw AuthBackend.ApiError(400, "invalid_credential", "Passkey is not for this request")
        val authData = B64D.decode(response.getString("authenticatorData"))
        checkRpHash(authData, rpId, 0x01 or 0x04)
        val verifies =
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(stored.publicKey)
                update(authData + sha256(clientDataBytes))
                runCatching { verify(B64D.decode(response.getString("signature"))) }.getOrDefault(false)
            }
        if (!verifies) throw AuthBackend.ApiError(400, "invalid_signature", "The passkey signature does not verify")
        val counter = (33 until 37).fold(0L) { acc, i -> (acc shl 8) or (authData[i].toLong() and 0xff) }
        synchronized(stored) {
            if (counter != 0L && counter <= stored.counter) throw AuthBackend.ApiError(400, "invalid_credential", "Signature counter went back")
            stored.counter = counter
        }
        return stored
    }

    private fun passkeyAccount(registered: Registered): JSONObject =
        AuthBackend.account("passkey")
            .put("credential_id", registered.id)
            .put("public_key", B64.encodeToString(registered.publicKeyDer))
            .put("authenticator_name", "Software authenticator")
            .put("created_with_os", "Android")
            .put("enrolled_in_mfa", false)

    // ---- MFA ----

    private fun sendSmsCode(userId: String, phone: String) {
        val code = String.format("%06d", random.nextInt(1_000_000))
        smsCodes[userId] = Triple(phone, code, AuthBackend.now() + AuthBackend.CODE_SECONDS)
        println("code for $phone: $code")
    }

    /** Checks the SMS code sent for [userId]; answers the phone it went to. */
    private fun checkSmsCode(userId: String, code: String): String {
        val pending = smsCodes[userId]
        if (pending == null || pending.third < AuthBackend.now() || pending.second != code) {
            throw AuthBackend.ApiError(400, "invalid_code", "The code is wrong or has expired")
        }
        smsCodes.remove(userId)
        return pending.first
    }

    private fun mfaToken(userId: String): String = backend.randomToken().also { mfaTokens[it] = userId to AuthBackend.now() + MFA_TOKEN_SECONDS }

    private fun setPasskeyMfa(user: JSONObject, ids: Set<String>) {
        val userId = user.getString("id")
        if (ids.isEmpty()) mfaPasskeys.remove(userId) else mfaPasskeys[userId] = ids
        val accounts = user.getJSONArray("linked_accounts")
        synchronized(user) {
            (0 until accounts.length()).map { accounts.getJSONObject(it) }.filter { it.getString("type") == "passkey" }
                .forEach { it.put("enrolled_in_mfa", it.getString("credential_id") in ids) }
        }
        setMfaMethod(user, "passkey", ids.isNotEmpty())
    }

    /** Adds ({type, verified_at}) or removes the user's MFA method of [type]. */
    private fun setMfaMethod(user: JSONObject, type: String, present: Boolean) {
        synchronized(user) {
            val methods = user.getJSONArray("mfa_methods")
            val index = (0 until methods.length()).firstOrNull { methods.getJSONObject(it).getString("type") == type }
            if (present && index == null) methods.put(JSONObject().put("type", type).put("verified_at", AuthBackend.now()))
            if (!present && index != null) methods.remove(index)
        }
    }

    private fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

    companion object {
        const val CHALLENGE_SECONDS = 300L
        const val MFA_TOKEN_SECONDS = 900L
        private val B64 = Base64.getUrlEncoder().withoutPadding()
        private val B64D = Base64.getUrlDecoder()
    }
}

fun registerMfaPasskeyRoutes(backend: AuthBackend): MfaPasskeyRoutes = MfaPasskeyRoutes(backend).also { it.register() }
