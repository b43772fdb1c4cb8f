/*
 * Builds the MFA HTTP calls on top of the auth header injector. Each function assembles a JSON
 * body with snake_case keys and hands it, together with a route and the access token, to the
 * shared mfaRequest helper. That helper wraps the post in AuthApiClient.request with a
 * BearerToken, and the mode request passes in decides the headers. SMS calls need a RequestBuilder
 * whose api is set, while passkey calls go through PasskeyMfaApi. Linking a passkey reuses
 * LinkAccountRequest with its own body.
 */
package unnamed

import io.ktor.client.request.post
import io.ktor.client.request.setBody
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.add

// The MFA API clients: SMS (RequestBuilder kind 18) and passkeys (PasskeyMfaApi). Each call posts
// with the access token and answers an ApiOutcome, mapped like the auth API's. Also the passkey
// link request the auth API takes.

/** The MFA token the backend hands out once a second factor is verified. */
@Serializable
data class MfaTokenResponse(val token: String)

/** Posts [body] to [route] with the access token, read as [T]. */
internal suspend inline fun <reified T> AuthHeaderInjector.mfaRequest(route: String, body: JsonObject, accessToken: String): ApiOutcome<T> {
    /**
     * The injector is captured as api because inside the post block, this refers to the HTTP
     * request builder.
     */
    val api = this
    return AuthApiClient(api).request<T>(BearerToken(accessToken)) { mode ->
        api.httpHolder.client.post(route) {
            // The headers depend on the mode that request hands this block. this is the request
            // builder being filled.
            api.applyAuthHeaders(this, mode)
            setBody(body)
        }
    }
}

/**
 * Only a RequestBuilder with api set can make SMS calls. Any other throws IllegalStateException
 * naming its kind, for example "RequestBuilder(3) is not the SMS MFA client".
 */
private fun RequestBuilder.smsApi(): AuthHeaderInjector =
    api ?: throw IllegalStateException("RequestBuilder($kind) is not the SMS MFA client")

/** Sends an enrollment code to [phoneNumber]. */
internal suspend fun RequestBuilder.sendEnrollmentCode(phoneNumber: String, accessToken: String): ApiOutcome<JsonObject> =
    smsApi().mfaRequest("mfa/sms/enroll/init", buildJsonObject { put("phone_number", phoneNumber) }, accessToken)

/** Enrolls [phoneNumber] as SMS MFA with the [code] sent to it; answers the updated user. */
internal suspend fun RequestBuilder.verifyEnrollment(phoneNumber: String, code: String, accessToken: String): ApiOutcome<ApiUser> =
    smsApi().mfaRequest(
        "mfa/sms/enroll",
        buildJsonObject {
            put("phone_number", phoneNumber)
            put("code", code)
        },
        accessToken,
    )

/** Sends a verification code to the user's enrolled phone. */
internal suspend fun RequestBuilder.sendMfaCode(accessToken: String): ApiOutcome<JsonObject> =
    smsApi().mfaRequest("mfa/sms/init", buildJsonObject {}, accessToken)

/** Verifies the SMS [code]; answers the MFA token. */
internal suspend fun RequestBuilder.verifyMfaCode(code: String, accessToken: String): ApiOutcome<MfaTokenResponse> =
    smsApi().mfaRequest("mfa/sms/verify", buildJsonObject { put("code", code) }, accessToken)

/** Removes SMS MFA; the backend wants a fresh MFA token for it. Answers the updated user. */
internal suspend fun RequestBuilder.unenroll(accessToken: String, mfaToken: String): ApiOutcome<ApiUser> =
    smsApi().mfaRequest("mfa/sms/unenroll", buildJsonObject { put("mfa_token", mfaToken) }, accessToken)

/**
 * The passkey MFA API: verification (mfa/passkeys/init, mfa/passkeys/verify) and which of the
 * user's passkeys count as MFA (mfa/passkeys/enrollment).
 */
class PasskeyMfaApi internal constructor(private val api: AuthHeaderInjector) {
    // encodeDefaults writes properties left at their defaults. explicitNulls = false leaves null
    // properties out of the encoded assertion instead of writing null.
    private val json = Json { encodeDefaults = true; explicitNulls = false }

    /** Assertion options for verifying with a passkey on [relyingParty]. */
    internal suspend fun initPasskeyMfa(relyingParty: String, accessToken: String): ApiOutcome<AssertionOptions> =
        api.mfaRequest("mfa/passkeys/init", buildJsonObject { put("relying_party", relyingParty) }, accessToken)

    /** Verifies [assertion] over [challenge]; answers the MFA token. */
    internal suspend fun verifyPasskeyMfa(
        relyingParty: String,
        challenge: String,
        assertion: AssertionResponse,
        accessToken: String,
    ): ApiOutcome<MfaTokenResponse> =
        api.mfaRequest(
            "mfa/passkeys/verify",
            buildJsonObject {
                put("relying_party", relyingParty)
                put("challenge", challenge)
                // The assertion is embedded as a JSON object, not as a string, under
                // authenticator_response.
                put("authenticator_response", json.encodeToJsonElement(AssertionResponse.serializer(), assertion))
            },
            accessToken,
        )

    /**
     * Sets the passkeys that count as MFA to [credentialIds] (empty removes passkey MFA);
     * [removeForLogin] also removes them as login methods. Answers the updated user.
     */
    internal suspend fun enrollPasskeyMfa(credentialIds: List<String>, accessToken: String, removeForLogin: Boolean = false): ApiOutcome<ApiUser> =
        api.mfaRequest(
            "mfa/passkeys/enrollment",
            buildJsonObject {
                // An empty list is still sent as an empty array rather than being left out.
                putJsonArray("credential_ids") { credentialIds.forEach { add(it) } }
                // Always sent; it is false unless the caller asks otherwise.
                put("remove_for_login", removeForLogin)
            },
            accessToken,
        )
}

/** Links a new credential, made for passkeys/link/init's options, to the signed-in user. */
class PasskeyLinkRequest(credential: PasskeyCredential, relyingParty: String) :
    LinkAccountRequest(
        "passkeys/link",
        buildJsonObject {
            put("relying_party", relyingParty)
            /**
             * The credential is encoded with linkJson, which has the same settings as
             * PasskeyMfaApi's json.
             */
            put("authenticator_response", linkJson.encodeToJsonElement(PasskeyCredential.serializer(), credential))
        },
    )

/**
 * A private top-level instance, so one Json serves every PasskeyLinkRequest.
 */
private val linkJson = Json { encodeDefaults = true; explicitNulls = false }
