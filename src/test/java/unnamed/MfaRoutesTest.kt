package unnamed

import authenticator.SoftwareAuthenticator
import backend.AuthBackend
import backend.registerMfaPasskeyRoutes
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The stand-in backend's MFA and passkey account routes as the SDK's API clients call them:
 * SMS MFA with the printed code, passkey MFA checked against the stored key, link and unlink.
 */
@RunWith(RobolectricTestRunner::class)
class MfaRoutesTest {
    private val secret = ByteArray(32) { it.toByte() }
    private lateinit var backend: AuthBackend
    private lateinit var base: String

    @Before
    fun start() {
        SoftwareAuthenticator.forget()
        backend = AuthBackend("app", secret)
        registerMfaPasskeyRoutes(backend)
        base = backend.start()
    }

    @After
    fun stop() = backend.stop()

    private fun post(route: String, body: JSONObject, token: String? = null): Pair<Int, JSONObject> {
        val connection = URL(base + route).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        val status = connection.responseCode
        val text = (if (status < 400) connection.inputStream else connection.errorStream).use { it.readBytes().toString(Charsets.UTF_8) }
        return status to JSONObject(text)
    }

    /** Runs [block] and answers the one-time code the backend printed meanwhile. */
    private fun printedCode(block: () -> Unit): String {
        val out = System.out
        val captured = ByteArrayOutputStream()
        System.setOut(PrintStream(captured, true))
        try {
            block()
        } finally {
            System.setOut(out)
        }
        return Regex("code for .*: (\\d{6})").find(captured.toString())!!.groupValues[1]
    }

    private fun methods(user: JSONObject): List<String> =
        user.getJSONArray("mfa_methods").let { array -> (0 until array.length()).map { array.getJSONObject(it).getString("type") } }

    @Test
    fun smsMfaEnrollsVerifiesAndUnenrolls() {
        val session = post("custom_jwt_account/authenticate", JSONObject().put("token", AuthBackend.customToken(secret, "ann", 600))).second
        val token = session.getString("token")
        val phone = "+15555550100"
        val enrollCode = printedCode { post("mfa/sms/enroll/init", JSONObject().put("phone_number", phone), token) }
        val (enrolled, user) = post("mfa/sms/enroll", JSONObject().put("phone_number", phone).put("code", enrollCode), token)
        assertEquals(200, enrolled)
        assertEquals(listOf("sms"), methods(user))

        val verifyCode = printedCode { post("mfa/sms/init", JSONObject(), token) }
        val wrong = if (verifyCode == "000000") "111111" else "000000"
        assertEquals(400, post("mfa/sms/verify", JSONObject().put("code", wrong), token).first)
        assertEquals(403, post("mfa/sms/unenroll", JSONObject().put("mfa_token", "none"), token).first)
        val verifyAgain = printedCode { post("mfa/sms/init", JSONObject(), token) }
        val mfaToken = post("mfa/sms/verify", JSONObject().put("code", verifyAgain), token).second.getString("token")
        val (removed, after) = post("mfa/sms/unenroll", JSONObject().put("mfa_token", mfaToken), token)
        assertEquals(200, removed)
        assertEquals(emptyList<String>(), methods(after))
    }

    @Test
    fun passkeyMfaVerifiesAgainstTheStoredKeyAndUnlinkRemovesTheAccount() {
        val origin = "https://example.test"
        val register = post("passkeys/register/init", JSONObject().put("relying_party", "example.test")).second
        val first = JSONObject(SoftwareAuthenticator.create(register.toString(), origin))
        val session = post("passkeys/register", JSONObject().put("relying_party", "example.test").put("authenticator_response", first)).second
        val token = session.getString("token")

        val linkOptions = post("passkeys/link/init", JSONObject().put("relying_party", "example.test"), token).second
        val second = JSONObject(SoftwareAuthenticator.create(linkOptions.toString(), origin))
        val (linked, withTwo) = post("passkeys/link", JSONObject().put("relying_party", "example.test").put("authenticator_response", second), token)
        assertEquals(200, linked)
        assertEquals(2, withTwo.getJSONArray("linked_accounts").length())

        val (enrolled, user) = post("mfa/passkeys/enrollment", JSONObject().put("credential_ids", JSONArray().put(first.getString("id"))).put("remove_for_login", false), token)
        assertEquals(200, enrolled)
        assertEquals(listOf("passkey"), methods(user))

        val options = post("mfa/passkeys/init", JSONObject().put("relying_party", "example.test"), token).second
        val assertion = JSONObject(SoftwareAuthenticator.get(options.toString(), origin))
        val body = JSONObject().put("relying_party", "example.test").put("challenge", options.getString("challenge")).put("authenticator_response", assertion)
        val (verified, answer) = post("mfa/passkeys/verify", body, token)
        assertEquals(200, verified)
        assertEquals(true, answer.getString("token").isNotEmpty())
        // The challenge is spent: the same assertion is refused a second time.
        assertEquals(400, post("mfa/passkeys/verify", body, token).first)

        val (unlinked, withOne) = post("passkeys/unlink", JSONObject().put("credential_id", second.getString("id")).put("remove_as_mfa", false), token)
        assertEquals(200, unlinked)
        assertEquals(1, withOne.getJSONArray("linked_accounts").length())
    }
}
