/*
 * Maps every auth operation onto one HTTP call through the shared client in AuthHeaderInjector.
 * Each public method picks a route, a JSON body and whether to send a bearer token, then goes
 * through request, which checks the session state first and turns the response or any exception
 * into an ApiOutcome. Login and refresh replies are then turned into an AuthUpdate by authenticate
 * and AuthResponse.toUpdate, with failures passed through unchanged. Two cases throw instead of
 * returning an outcome: an unknown login request type, and a 'set' reply missing its tokens.
 */
package unnamed

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The auth API: login, user, session refresh and logout requests. Each answers an [ApiOutcome];
 * while offline nothing is sent and the outcome is [ApiOutcome.NotReady].
 */
class AuthApiClient internal constructor(private val apiClient: AuthHeaderInjector) {

    /**
     * GET with the given token as bearer, and the reply decodes to the user plus an optional
     * identity token.
     */
    suspend fun fetchUser(accessToken: String): ApiOutcome<UserResponse> =
        request(BearerToken(accessToken)) { get("users/me", it) }

    suspend fun login(request: AuthRequest): ApiOutcome<AuthUpdate> {
        // Each request type fixes its route, its body and the AuthMethod recorded in the resulting
        // update. RoutedAuthRequest brings all three itself, and any other type throws
        // IllegalArgumentException before anything is sent.
        val (route, body, method) =
            when (request) {
                is CustomAccessToken ->
                    Triple("custom_jwt_account/authenticate", buildJsonObject { put("token", request.token) }, AuthMethod.CUSTOM_ACCESS_TOKEN)
                is EmailAuthRequest ->
                    Triple(
                        "passwordless/authenticate",
                        buildJsonObject {
                            put("email", request.email)
                            put("code", request.code)
                        },
                        AuthMethod.EMAIL,
                    )
                is SmsAuthRequest ->
                    Triple(
                        "passwordless_sms/authenticate",
                        buildJsonObject {
                            put("phone_number", request.phoneNumber)
                            put("code", request.code)
                        },
                        AuthMethod.SMS,
                    )
                is SiweAuthRequest ->
                    Triple("siwe/authenticate", Json.encodeToJsonElement(EthereumAuthBody.serializer(), request.body).jsonObject, AuthMethod.SIWE)
                is SiwsAuthRequest ->
                    Triple("siws/authenticate", Json.encodeToJsonElement(SolanaAuthBody.serializer(), request.body).jsonObject, AuthMethod.SIWS)
                is OAuthAuthRequest ->
                    Triple(
                        "oauth/authenticate",
                        buildJsonObject {
                            // The provider goes out under its wireName, and state is sent as
                            // state_code.
                            put("provider", request.provider.wireName)
                            put("authorization_code", request.authorizationCode)
                            put("code_verifier", request.codeVerifier)
                            put("state_code", request.state)
                        },
                        AuthMethod.OAUTH,
                    )
                is RoutedAuthRequest -> Triple(request.route, request.body, request.method)
                else -> throw IllegalArgumentException("No login route for ${request::class.simpleName}")
            }
        // Logins send no bearer token.
        return authenticate(route, body, NoAuth, method)
    }

    /** Exchanges the refresh token for fresh tokens. */
    suspend fun refreshSession(accessToken: String, refreshToken: String, loginMethod: AuthMethod): ApiOutcome<AuthUpdate> =
        authenticate("sessions", buildJsonObject { put("refresh_token", refreshToken) }, BearerToken(accessToken), loginMethod)

    /**
     * Posts an empty JSON object as the body.
     */
    suspend fun logout(accessToken: String): ApiOutcome<JsonObject> =
        request(BearerToken(accessToken)) { post("sessions/logout", it, buildJsonObject {}) }

    suspend fun updateContact(contact: ContactInfo, accessToken: String): ApiOutcome<ApiUser> {
        // The when has no else branch, so these two must be every ContactInfo subtype, and a new
        // subtype won't compile until it gets a route here.
        val (route, body) =
            when (contact) {
                is EmailContactInfo ->
                    "passwordless/update" to
                        buildJsonObject {
                            put("old_address", contact.old)
                            put("new_address", contact.new)
                            put("code", contact.code)
                        }
                is PhoneContactInfo ->
                    "passwordless_sms/update" to
                        buildJsonObject {
                            put("old_phone_number", contact.old)
                            put("new_phone_number", contact.new)
                            put("code", contact.code)
                        }
            }
        // Like linkAccount, the reply is the updated user rather than new tokens.
        return userRequest(route, body, accessToken)
    }

    /** The nonce a Sign-In With Ethereum message for [address] must carry. */
    suspend fun fetchEthereumNonce(address: String): ApiOutcome<NonceResponse> =
        request(NoAuth) { post("siwe/init", it, buildJsonObject { put("address", address) }) }

    /**
     * Same as the Ethereum nonce, but posted to siws/init.
     */
    suspend fun fetchSolanaNonce(address: String): ApiOutcome<NonceResponse> =
        request(NoAuth) { post("siws/init", it, buildJsonObject { put("address", address) }) }

    /** Asks the backend to send a one-time code; no session is needed. */
    suspend fun sendCode(route: String, body: JsonObject): ApiOutcome<JsonObject> =
        request(NoAuth) { post(route, it, body) }

    suspend fun linkAccount(request: LinkAccountRequest, accessToken: String): ApiOutcome<ApiUser> =
        userRequest(request.route, request.body, accessToken)

    /**
     * This overload sends exactly what linkAccount sends, and only the name differs.
     */
    suspend fun authenticate(request: LinkAccountRequest, accessToken: String): ApiOutcome<ApiUser> =
        userRequest(request.route, request.body, accessToken)

    /** Posts [body] with the access token and answers the updated user. */
    suspend fun userRequest(route: String, body: JsonObject, accessToken: String): ApiOutcome<ApiUser> =
        request<ApiUser>(BearerToken(accessToken)) { post(route, it, body) }

    /** Posts a login or refresh body and reads the session update the backend answers. */
    suspend fun authenticate(route: String, body: JsonObject, mode: AuthMode, method: AuthMethod): ApiOutcome<AuthUpdate> =
        when (val outcome = request<AuthResponse>(mode) { post(route, it, body) }) {
            is ApiOutcome.Success -> ApiOutcome.Success(outcome.data.toUpdate(method))
            is ApiOutcome.Failure -> outcome
        }

    /**
     * Headers for the given mode are applied inside each request's builder, so the choice of
     * NoAuth or bearer is made per call.
     */
    private suspend fun get(route: String, mode: AuthMode): HttpResponse =
        apiClient.httpHolder.client.get(route) { apiClient.applyAuthHeaders(this, mode) }

    /**
     * Exposes the private post unchanged to callers outside this class.
     */
    suspend fun postPublic(route: String, mode: AuthMode, body: JsonObject): HttpResponse = post(route, mode, body)

    private suspend fun post(route: String, mode: AuthMode, body: JsonObject): HttpResponse =
        apiClient.httpHolder.client.post(route) {
            apiClient.applyAuthHeaders(this, mode)
            setBody(body)
        }

    /** Sends one request and maps each way it can fail onto an outcome. */
    internal suspend inline fun <reified T> request(mode: AuthMode, send: (AuthMode) -> HttpResponse): ApiOutcome<T> {
        // Only NotReady blocks the call, and any other session state still sends.
        if (apiClient.sessionProvider.currentState() is SessionState.NotReady) return ApiOutcome.NotReady
        return try {
            val response = send(mode)
            // A reply that arrives but doesn't decode as T becomes DecodeError with the cause
            // kept, not ErrorResult, and the status code is not recorded.
            runCatching { response.body<T>() }.fold(
                onSuccess = { ApiOutcome.Success(it) },
                onFailure = { ApiOutcome.DecodeError("The was an issue decoding the network response.", it) },
            )
        } catch (exception: ResponseException) {
            // The error body is decoded best-effort: if it isn't an AuthPayload, or it has no
            // message, the text falls back to 'Something went wrong'. For example, a 401 with a
            // readable payload gives ErrorResult(401, payload, exception, payload.message).
            val payload = runCatching { exception.response.body<AuthPayload?>() }.getOrNull()
            ApiOutcome.ErrorResult(exception.response.status.value, payload, exception, payload?.message ?: "Something went wrong")
        } catch (exception: SerializationException) {
            ApiOutcome.SerializationError("Something went wrong while serializing the response", exception)
        } catch (exception: Exception) {
            // Anything else thrown while sending, such as a connection error, ends as DecodeError
            // with the cause.
            ApiOutcome.DecodeError("Something went wrong", exception)
        }
    }

    // Passkeys: options for the platform, then the credential it made or the assertion it signed.

    /** Assertion options (the challenge) for a passkey login on [domain]. */
    suspend fun fetchPasskeyOptions(domain: String): ApiOutcome<AssertionOptions> =
        request(NoAuth) { post("passkeys/authenticate/init", it, buildJsonObject { put("relying_party", domain) }) }

    /** Creation options for a new user's passkey on [relyingParty]. */
    suspend fun requestDefaultRegistrationOptions(relyingParty: String): ApiOutcome<CredentialOptions> =
        request(NoAuth) { post("passkeys/register/init", it, buildJsonObject { put("relying_party", relyingParty) }) }

    /** Creation options for another passkey of the signed-in user on [relyingParty]. */
    suspend fun generatePasskeyLinkOptions(relyingParty: String, accessToken: String): ApiOutcome<CredentialOptions> =
        request(BearerToken(accessToken)) { post("passkeys/link/init", it, buildJsonObject { put("relying_party", relyingParty) }) }

    /** Removes the passkey [credentialId] from the user; with [removeAsMfa] also as their second factor. */
    suspend fun unlinkPasskey(credentialId: String, removeAsMfa: Boolean, walletId: String?, accessToken: String): ApiOutcome<ApiUser> {
        val body =
            buildJsonObject {
                // credential_id and remove_as_mfa are always sent, and wallet_id only when it is
                // non-null.
                put("credential_id", credentialId)
                put("remove_as_mfa", removeAsMfa)
                walletId?.let { put("wallet_id", it) }
            }
        return userRequest("passkeys/unlink", body, accessToken)
    }

}

/**
 * A change to the signed-in user's accounts (link, verify, unlink): the route and its body; the
 * backend answers the updated user.
 */
open class LinkAccountRequest(val route: String, val body: JsonObject)

/** The user with the identity token the backend issued alongside. */
@Serializable
data class UserResponse(val user: ApiUser, @SerialName("identity_token") val identityToken: String? = null)

/** A login or refresh answer as the backend sends it. */
@Serializable
data class AuthResponse(
    val user: ApiUser? = null,
    val token: String? = null,
    @SerialName("refresh_token") val refreshToken: String? = null,
    @SerialName("identity_token") val identityToken: String? = null,
    @SerialName("session_update_action") val sessionUpdateAction: String = "set",
) {
    fun toUpdate(method: AuthMethod): AuthUpdate {
        // An absent session_update_action defaults to 'set', and any unknown value is also handled
        // as set. For example, a reply with token 'a' and refresh_token 'b' gives SetTokensUpdate
        // with both, but the same reply without refresh_token throws IllegalArgumentException from
        // requireNotNull. 'ignore' keeps the tokens even when they are null.
        val action =
            when (sessionUpdateAction) {
                "clear" -> ClearSessionUpdate
                "ignore" -> UpdateWithTokens(token, refreshToken, identityToken)
                else -> SetTokensUpdate(SessionTokens(requireNotNull(token), requireNotNull(refreshToken), identityToken))
            }
        // user stays null when the reply omits it.
        return AuthUpdate(action, user, method)
    }
}

/**
 * Renews the session's tokens through the auth API.
 */
class AuthRefreshService(private val api: AuthApiClient, private val logger: Logger) {
    suspend fun refreshSession(accessToken: String, refreshToken: String, loginMethod: AuthMethod): ApiOutcome<AuthUpdate> {
        // The log line records only that a refresh happened, never the tokens.
        logger.debug("Refreshing session")
        return api.refreshSession(accessToken, refreshToken, loginMethod)
    }
}
