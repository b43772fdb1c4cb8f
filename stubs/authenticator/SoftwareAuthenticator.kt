/*
 * Keeps every passkey made in one process-wide list; create appends after building the COSE key,
 * authenticator data and attestation object, and get signs the authenticator data followed by the
 * client data hash.
 */
package authenticator

import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the device's passkey provider (not SDK code): a software authenticator that makes
 * real P-256 key pairs, keeps them per relying party and user, and answers WebAuthn registration
 * (attestation "none") and assertion JSON as a platform authenticator would. [ShadowCredentialManager]
 * puts it behind the platform credential service.
 */
object SoftwareAuthenticator {
    /** Thrown when no kept passkey fits the request, or one already does for a new registration. */
    class NoCredential(message: String) : RuntimeException(message)

    class Credential(val id: ByteArray, val rpId: String, val userHandle: ByteArray, val userName: String, val keyPair: KeyPair) {
        @Volatile
        var counter = 0L
    }

    /**
     * Passkeys live only in memory and are shared by every caller in the process until forget is
     * called, whereas a device keeps them across runs.
     */
    private val credentials = CopyOnWriteArrayList<Credential>()
    private val random = SecureRandom()
    private val b64 = Base64.getUrlEncoder().withoutPadding()
    private val b64d = Base64.getUrlDecoder()

    /** The passkeys kept, oldest first. */
    val kept: List<Credential> get() = credentials.toList()

    fun forget() = credentials.clear()

    /** Makes a passkey for the creation options [requestJson]; answers the registration response JSON. */
    fun create(requestJson: String, origin: String): String {
        val options = JSONObject(requestJson)
        val user = options.getJSONObject("user")
        val rpId = options.getJSONObject("rp").optString("id").ifEmpty { hostOf(origin) }
        val userHandle = b64d.decode(user.getString("id"))
        val excluded = ids(options.optJSONArray("excludeCredentials"))
        if (credentials.any { it.rpId == rpId && b64.encodeToString(it.id) in excluded }) {
            throw NoCredential("A passkey for this account already exists on the device")
        }
        val algorithms = options.optJSONArray("pubKeyCredParams")?.let { params -> (0 until params.length()).map { params.getJSONObject(it).getInt("alg") } }
        if (algorithms != null && algorithms.isNotEmpty() && -7 !in algorithms) throw NoCredential("Only ES256 passkeys are made here")
        val keyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1"), random) }.generateKeyPair()
        val credential = Credential(ByteArray(16).also { random.nextBytes(it) }, rpId, userHandle, user.optString("name"), keyPair)
        val clientData = clientData("webauthn.create", options.getString("challenge"), origin)
        val publicKey = keyPair.public as ECPublicKey
        val coseKey = Cbor.encode(linkedMapOf<Any, Any>(1L to 2L, 3L to -7L, -1L to 1L, -2L to unsigned(publicKey.w.affineX), -3L to unsigned(publicKey.w.affineY)))
        // No user is prompted, yet the flags report the user present and verified, which a real
        // provider sets only after asking.
        val authData =
            sha256(rpId.toByteArray()) + byteArrayOf(FLAGS_UP_UV_AT) + counter(0) + ByteArray(16) +
                byteArrayOf((credential.id.size shr 8).toByte(), credential.id.size.toByte()) + credential.id + coseKey
        val attestationObject = Cbor.encode(linkedMapOf<Any, Any>("fmt" to "none", "attStmt" to emptyMap<Any, Any>(), "authData" to authData))
        credentials.add(credential)
        return JSONObject()
            .put("id", b64.encodeToString(credential.id))
            .put("rawId", b64.encodeToString(credential.id))
            .put("type", "public-key")
            .put(
                "response",
                JSONObject()
                    .put("clientDataJSON", b64.encodeToString(clientData))
                    .put("attestationObject", b64.encodeToString(attestationObject))
                    .put("transports", JSONArray().put("internal").put("hybrid"))
                    .put("authenticatorData", b64.encodeToString(authData))
                    .put("publicKey", b64.encodeToString(publicKey.encoded))
                    .put("publicKeyAlgorithm", -7),
            )
            .put("authenticatorAttachment", "platform")
            .put("clientExtensionResults", JSONObject().put("credProps", JSONObject().put("rk", true)))
            .toString()
    }

    /** Signs the challenge of the request options [requestJson]; answers the assertion JSON. */
    fun get(requestJson: String, origin: String): String {
        val options = JSONObject(requestJson)
        val rpId = options.optString("rpId").ifEmpty { hostOf(origin) }
        val allowed = ids(options.optJSONArray("allowCredentials"))
        // Discoverable login: the newest passkey for the relying party, as a one-account device picks it.
        val credential =
            credentials.lastOrNull { it.rpId == rpId && (allowed.isEmpty() || b64.encodeToString(it.id) in allowed) }
                ?: throw NoCredential("No passkey for $rpId on this device")
        val clientData = clientData("webauthn.get", options.getString("challenge"), origin)
        // As at creation, nobody is asked, but the flags still report presence and verification.
        val authData = sha256(rpId.toByteArray()) + byteArrayOf(FLAGS_UP_UV) + counter(++credential.counter)
        val signature =
            Signature.getInstance("SHA256withECDSA").run {
                initSign(credential.keyPair.private)
                update(authData + sha256(clientData))
                sign()
            }
        return JSONObject()
            .put("id", b64.encodeToString(credential.id))
            .put("rawId", b64.encodeToString(credential.id))
            .put("type", "public-key")
            .put(
                "response",
                JSONObject()
                    .put("clientDataJSON", b64.encodeToString(clientData))
                    .put("authenticatorData", b64.encodeToString(authData))
                    .put("signature", b64.encodeToString(signature))
                    .put("userHandle", b64.encodeToString(credential.userHandle)),
            )
            .put("authenticatorAttachment", "platform")
            .put("clientExtensionResults", JSONObject())
            .toString()
    }

    private fun clientData(type: String, challenge: String, origin: String): ByteArray =
        JSONObject().put("type", type).put("challenge", challenge).put("origin", origin).put("crossOrigin", false)
            .toString().toByteArray(Charsets.UTF_8)

    private fun ids(array: JSONArray?): Set<String> =
        if (array == null) emptySet() else (0 until array.length()).map { array.getJSONObject(it).getString("id") }.toSet()

    private fun hostOf(origin: String): String = origin.substringAfter("://").substringBefore("/").substringBefore(":")

    private fun counter(value: Long): ByteArray = ByteArray(4) { (value shr (24 - 8 * it)).toByte() }

    private fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

    /** A coordinate as 32 big-endian bytes. */
    private fun unsigned(value: BigInteger): ByteArray = value.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }

    /** User present, user verified, attested credential data included. */
    private const val FLAGS_UP_UV_AT: Byte = 0x45

    private const val FLAGS_UP_UV: Byte = 0x05
}
