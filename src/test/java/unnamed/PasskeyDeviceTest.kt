package unnamed

import authenticator.ShadowCredentialManager
import authenticator.SoftwareAuthenticator
import backend.AuthBackend
import backend.registerMfaPasskeyRoutes
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The passkey client against both stand-ins: the platform credential service with the software
 * authenticator behind it, and the backend's passkey routes. Options and credentials pass through
 * the SDK's WebAuthn classes and request bodies as the passkey module sends them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCredentialManager::class])
class PasskeyDeviceTest {
    /**
     * Loose enough to read the backend's replies into the SDK classes: unknown keys are skipped,
     * values that don't fit a property take its default, defaults are written out when options are
     * re-encoded for the client, and null properties are left out.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; encodeDefaults = true; explicitNulls = false }
    private lateinit var backend: AuthBackend
    private lateinit var base: String

    @Before
    fun start() {
        SoftwareAuthenticator.forget()
        backend = AuthBackend("app", ByteArray(32))
        registerMfaPasskeyRoutes(backend)
        // post appends routes straight onto this base with no separator in between.
        base = backend.start()
    }

    @After
    fun stop() = backend.stop()

    private fun post(route: String, body: String): Pair<Int, JSONObject> {
        val connection = URL(base + route).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        val status = connection.responseCode
        // HttpURLConnection throws from inputStream on error statuses, so bodies for 400 and above
        // are read from errorStream instead; either way the body must be a JSON object.
        val text = (if (status < 400) connection.inputStream else connection.errorStream).use { it.readBytes().toString(Charsets.UTF_8) }
        return status to JSONObject(text)
    }

    private fun signup(relyingParty: String): JSONObject = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The backend's init route supplies the registration options, and a display name is set on
        // their user before they go to the client; the client's JSON answer is decoded into a
        // credential for the register request.
        val options = json.decodeFromString(CredentialOptions.serializer(), post("passkeys/register/init", """{"relying_party":"$relyingParty"}""").second.toString())
        val named = options.copy(user = options.user.copy(displayName = "Ann"))
        val registration = PasskeyClient.create(context, json.encodeToString(CredentialOptions.serializer(), named)).getOrThrow()
        val credential = json.decodeFromString(PasskeyCredential.serializer(), registration)
        val (status, session) = post("passkeys/register", PasskeyRegisterRequest(credential, relyingParty).body.toString())
        // The reply text is the assertion message, so a refused registration shows the backend's
        // reason.
        assertEquals(session.toString(), 200, status)
        session
    }

    /**
     * When challenge is given, it replaces the issued one only in what the client signs; the
     * untouched options are returned, so callers still send the issued challenge to the backend.
     */
    private fun assertion(relyingParty: String, challenge: String? = null): Pair<AssertionOptions, AssertionResponse> = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val options = json.decodeFromString(AssertionOptions.serializer(), post("passkeys/authenticate/init", """{"relying_party":"$relyingParty"}""").second.toString())
        val signed = PasskeyClient.get(context, json.encodeToString(AssertionOptions.serializer(), options.copy(challenge = challenge ?: options.challenge))).getOrThrow()
        options to json.decodeFromString(AssertionResponse.serializer(), signed)
    }

    @Test
    fun signupThenLoginSignsTheSameUserIn() {
        val signedUp = signup("example.test")
        val user = signedUp.getJSONObject("user")
        // The new user's first linked account is the passkey just registered.
        assertEquals("passkey", user.getJSONArray("linked_accounts").getJSONObject(0).getString("type"))
        val (options, response) = assertion("example.test")
        val (status, session) = post("passkeys/authenticate", PasskeyLoginRequest(response, options.challenge, "example.test").body.toString())
        assertEquals(session.toString(), 200, status)
        // Logging in through the same relying party must name the user created at signup and carry
        // a non-empty token.
        assertEquals(user.getString("id"), session.getJSONObject("user").getString("id"))
        assertTrue(session.getString("token").isNotEmpty())
    }

    @Test
    fun anAssertionOverAnotherChallengeIsRefused() {
        signup("example.test")
        // The client signs a different challenge while the login request names the issued one, so
        // the backend must answer 400 with invalid_challenge.
        val (options, response) = assertion("example.test", challenge = "bm90LXRoZS1jaGFsbGVuZ2U")
        val (status, answer) = post("passkeys/authenticate", PasskeyLoginRequest(response, options.challenge, "example.test").body.toString())
        assertEquals(400, status)
        assertEquals("invalid_challenge", answer.getString("code"))
    }

    @Test
    fun aPasskeyOfAnotherRelyingPartyIsNotOffered() {
        signup("example.test")
        // The init reply for another relying party goes to the client as is; with only an
        // example.test passkey stored, get must return a failed Result rather than a signed
        // assertion.
        val failure = runBlocking {
            val options = post("passkeys/authenticate/init", """{"relying_party":"other.test"}""").second
            PasskeyClient.get(RuntimeEnvironment.getApplication(), options.toString())
        }
        assertTrue(failure.isFailure)
    }
}
