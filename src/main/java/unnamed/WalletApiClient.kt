/*
 * Calls a wallet HTTP API with a bearer token through the shared ktor client held by
 * AuthHeaderInjector, and turns each reply into an ApiOutcome that OutcomeMapper converts into a
 * Kotlin Result. Each method reads the session state from apiClient.sessionProvider just before
 * sending, and on NotReady it maps that state without making a request. The RPC and update calls
 * first build an HttpRequest envelope from the configured base URL, encode it with
 * CanonicalJsonEncoder and have MessageChannel sign it. They then send the same URL, app-id header
 * and encoded body. Encoding or signing failures return Result.failure directly, without passing
 * through OutcomeMapper.
 */
package unnamed

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.headers
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import kotlinx.serialization.SerializationException

/**
 * Wallet endpoints. sendRpcRequest and updateWallet first sign a JSON envelope holding the URL,
 * method, app-id header and body, and send that signature as a header. sendWalletRequest and
 * getWallet send no signature. Every method returns Result through OutcomeMapper.
 */
internal class WalletApiClient(
    val apiClient: AuthHeaderInjector,
    val authorizationSigner: MessageChannel,
    val appId: String,
    val config: ApiConfig,
    val jsonEncoder: CanonicalJsonEncoder,
) {
    /**
     * Posts the optional request to the JsonConfig route with bearer auth only and no signature. A
     * decoded body becomes Success, a ResponseException becomes ErrorResult with its status, and
     * other failures become SerializationError or DecodeError; each, including the early NotReady,
     * passes through OutcomeMapper.toResult.
     */
    suspend fun sendWalletRequest(
        body: WalletRequest?,
        bearerToken: String,
    ): Result<WalletApiResponse> =
        OutcomeMapper.toResult(
            run {
                // This local shadows the constructor property config. Inside this block it is the
                // JsonConfig object, which is used as the route of the request.
                val config = JsonConfig
                val authMethod = BearerToken(bearerToken)
                // Only NotReady stops the call; any other state goes on to send.
                val privyStatus = apiClient.sessionProvider.currentState()
                // While the device is offline (NotReady), no request is sent and NotReady is
                // mapped instead. run is inline, so this return leaves sendWalletRequest itself.
                if (privyStatus is SessionState.NotReady) return OutcomeMapper.toResult(ApiOutcome.NotReady)
                val client = apiClient.httpHolder.client
                try {
                    // The resource is resolved into the request URL
                    val response = client.post(config) {
                        // The bearer token and the request builder are handed to applyAuthHeaders,
                        // which decides what auth headers are added.
                        apiClient.applyAuthHeaders(this, authMethod)
                        // Attach the body together with its type info. A null body is not left as
                        // null: it is sent as ktor's NullBody with the same type info.
                        setBody(body)
                    }
                    // Decoding is wrapped in runCatching, so a SerializationException raised while
                    // reading the body becomes DecodeError here. The SerializationException catch
                    // below only sees those thrown outside the decode, such as while the request
                    // is built or sent.
                    runCatching {
                        response.body<WalletApiResponse>()
                    }.fold(
                        onSuccess = { data -> ApiOutcome.Success(data = data) },
                        onFailure = { error ->
                            ApiOutcome.DecodeError(
                                description = "The was an issue decoding the network response.",
                                exception = error,
                            )
                        },
                    )
                } catch (e: ResponseException) {
                    // The catch order matters: ResponseException, then SerializationException, then Exception. A broader catch
                    // placed earlier would take the match from the more specific ones.
                    val errorResult = e.response
                    // The error body is decoded as AuthPayload?, and a failed decode gives null
                    // through getOrNull. Example: a 404 whose body is not an AuthPayload gives
                    // ErrorResult(status = 404, rawError = null, description = "Something went
                    // wrong").
                    val res =
                        runCatching {
                            errorResult.body<AuthPayload?>()
                        }.getOrNull()
                    // return@run makes this outcome the value of the run block, which
                    // OutcomeMapper.toResult then maps.
                    return@run ApiOutcome.ErrorResult(
                        status = errorResult.status.value,
                        rawError = res,
                        exception = e,
                        description = res?.message ?: "Something went wrong",
                    )
                } catch (e: SerializationException) {
                    return@run ApiOutcome.SerializationError(
                        description = "Something went wrong while serializing the response",
                        exception = e,
                    )
                } catch (e: Exception) {
                    // Any other Exception, such as a failure in sending, is reported as
                    // DecodeError with the generic text.
                    return@run ApiOutcome.DecodeError(
                        description = "Something went wrong",
                        exception = e,
                    )
                }
            },
        )
    /**
     * Follows the same flow as sendWalletRequest but issues a GET with no body, routed by
     * walletId.
     */
    suspend fun getWallet(
        walletId: String,
        bearerToken: String,
    ): Result<WalletApiResponse> =
        OutcomeMapper.toResult(
            run {
                // This local shadows the constructor property config. Here it is the resource
                // whose route, built from walletId, becomes the request URL.
                val config = WalletResource(walletId)
                val authMethod = BearerToken(bearerToken)
                // Only NotReady short-circuits. The return leaves getWallet itself, because run is
                // inline, and yields NotReady mapped through OutcomeMapper.
                val privyStatus = apiClient.sessionProvider.currentState()
                // The same session gate as in sendWalletRequest applies: while NotReady (offline)
                // holds, NoOutcome is returned and nothing is sent.
                if (privyStatus is SessionState.NotReady) return OutcomeMapper.toResult(ApiOutcome.NotReady)
                val client = apiClient.httpHolder.client
                try {
                    // The resource is resolved into the request URL
                    val response = client.get(config) {
                        apiClient.applyAuthHeaders(this, authMethod)
                    }
                    // Decode failures become DecodeError here, as in sendWalletRequest, and are
                    // never SerializationError.
                    runCatching {
                        response.body<WalletApiResponse>()
                    }.fold(
                        onSuccess = { data -> ApiOutcome.Success(data = data) },
                        onFailure = { error ->
                            ApiOutcome.DecodeError(
                                description = "The was an issue decoding the network response.",
                                exception = error,
                            )
                        },
                    )
                } catch (e: ResponseException) {
                    val errorResult = e.response
                    val res =
                        runCatching {
                            errorResult.body<AuthPayload?>()
                        }.getOrNull()
                    // The status comes from the response, and the description comes from the
                    // AuthPayload message when one decodes.
                    return@run ApiOutcome.ErrorResult(
                        status = errorResult.status.value,
                        rawError = res,
                        exception = e,
                        description = res?.message ?: "Something went wrong",
                    )
                } catch (e: SerializationException) {
                    return@run ApiOutcome.SerializationError(
                        description = "Something went wrong while serializing the response",
                        exception = e,
                    )
                } catch (e: Exception) {
                    return@run ApiOutcome.DecodeError(
                        description = "Something went wrong",
                        exception = e,
                    )
                }
            },
        )
    /**
     * Signs, then POSTs to wallets/{walletId}/rpc. The steps run in this order: build the URL and
     * the envelope, encode the body, encode and sign the envelope, check the session, send.
     * Because signing comes before the session check, sign is called even when the state is
     * NotReady.
     */
    suspend fun sendRpcRequest(
        body: WalletApiRpcRequest?,
        walletId: String,
        bearerToken: String,
    ): Result<WalletApiRpcResponse> =
        run {
            // 1. Build URL
            val baseUrl = config.apiBaseUrl()

            // The base URL is joined with no separator, so apiBaseUrl must end with a slash. For
            // base "B/" and walletId "w1" the URL is "B/wallets/w1/rpc". walletId is inserted as
            // it is, without escaping.
            val url = "${baseUrl}wallets/$walletId/rpc"

            // 2. Build HttpRequest
            val httpReq =
                HttpRequest(
                    1,
                    url = url,
                    method = "POST",
                    headers = mapOf("privy-app-id" to appId),
                    body = body,
                )
            // HttpRequest's generic serializer is parameterized by the body type, so the body
            // inside the envelope is encoded by the same serializer used for sentBody.
            val bodySerializer = HttpRequest.serializer(WalletApiRpcRequest.serializer())
            // The sent body is the envelope's body in the same canonical encoding.
            val sentBody = body?.let {
                // getOrElse is inline, so this return exits sendRpcRequest with the encoding
                // failure before anything is signed or sent. A null body leaves sentBody null.
                TextContent(
                    jsonEncoder.encode(WalletApiRpcRequest.serializer(), it).getOrElse { error -> return Result.failure(error) },
                    ContentType.Application.Json,
                )
            }
            // The first fold turns an encode failure into a failed Result, so encode and sign
            // failures both reach the second fold. That fold either unwraps the signature string
            // or returns the failure from sendRpcRequest directly.
            val signature =
                jsonEncoder
                    .encode(bodySerializer, httpReq)
                    .fold(
                        onSuccess = { encodedRequest ->
                            authorizationSigner.sign(encodedRequest)
                        },
                        onFailure = { exception ->
                            Result.failure(exception)
                        },
                    ).fold(
                        onSuccess = { sig -> sig },
                        onFailure = { error ->
                            return Result.failure(error)
                        },
                    )
            val authMethod = BearerToken(bearerToken)
            // The state is read after signing, so a NotReady result still follows a completed sign
            // call.
            val privyStatus = apiClient.sessionProvider.currentState()
            if (privyStatus is SessionState.NotReady) return OutcomeMapper.toResult(ApiOutcome.NotReady)
            val client = apiClient.httpHolder.client
            // Here the try is an expression, and the value of whichever branch runs is passed to
            // toResult, so the catches produce outcomes without return@run.
            OutcomeMapper.toResult(
                try {
                    // The request goes to the very URL that was signed.
                    val response = client.post(url) {
                        headers {
                            // The signature header is appended first and then each envelope
                            // header, so the privy-app-id value sent is the one that was signed.
                            append("privy-authorization-signature", signature)
                            httpReq.headers.forEach { (name, value) -> append(name, value) }
                        }
                        // Auth headers are applied after the signed headers inside the same
                        // builder.
                        apiClient.applyAuthHeaders(this, authMethod)
                        // The body is sent as the same canonical JSON the envelope holds.
                        setBody(sentBody)
                    }
                    // A body that fails to decode becomes DecodeError and not SerializationError,
                    // because runCatching catches it first.
                    runCatching {
                        response.body<WalletApiRpcResponse>()
                    }.fold(
                        onSuccess = { data -> ApiOutcome.Success(data = data) },
                        onFailure = { error ->
                            ApiOutcome.DecodeError(
                                description = "The was an issue decoding the network response.",
                                exception = error,
                            )
                        },
                    )
                } catch (e: ResponseException) {
                    val errorResult = e.response
                    // A failed decode of the error body leaves rawError null, and the description
                    // falls back to the generic text.
                    val res =
                        runCatching {
                            errorResult.body<AuthPayload?>()
                        }.getOrNull()
                    ApiOutcome.ErrorResult(
                        status = errorResult.status.value,
                        rawError = res,
                        exception = e,
                        description = res?.message ?: "Something went wrong",
                    )
                } catch (e: SerializationException) {
                    ApiOutcome.SerializationError(
                        description = "Something went wrong while serializing the response",
                        exception = e,
                    )
                } catch (e: Exception) {
                    ApiOutcome.DecodeError(
                        description = "Something went wrong",
                        exception = e,
                    )
                },
            )
        }
    /**
     * Follows the same sign-then-send flow as sendRpcRequest, but as a PATCH to wallets/{walletId}
     * with an UpdateRequest body and a WalletApiResponse result.
     */
    suspend fun updateWallet(
        walletId: String,
        body: UpdateRequest?,
        bearerToken: String,
    ): Result<WalletApiResponse> =
        run {
            // 1. Build URL
            val baseUrl = config.apiBaseUrl()

            // The same joining rule applies as for the RPC URL: base "B/" and walletId "w1" give
            // "B/wallets/w1".
            val url = "${baseUrl}wallets/$walletId"

            // 2. Build HttpRequest
            val httpReq =
                HttpRequest(
                    1,
                    url = url,
                    method = "PATCH",
                    headers = mapOf("privy-app-id" to appId),
                    body = body,
                )
            // The envelope records the method "PATCH", matching the client.patch call below, so
            // the signed method is the verb actually used.
            val bodySerializer = HttpRequest.serializer(UpdateRequest.serializer())
            // The sent body is the envelope's body in the same canonical encoding.
            val sentBody = body?.let {
                // A failed body encode returns from updateWallet at once, before signing.
                TextContent(
                    jsonEncoder.encode(UpdateRequest.serializer(), it).getOrElse { error -> return Result.failure(error) },
                    ContentType.Application.Json,
                )
            }
            // An encode or sign failure returns Result.failure from updateWallet before the
            // session check and without OutcomeMapper.
            val signature =
                jsonEncoder
                    .encode(bodySerializer, httpReq)
                    .fold(
                        onSuccess = { encodedRequest ->
                            authorizationSigner.sign(encodedRequest)
                        },
                        onFailure = { exception ->
                            Result.failure(exception)
                        },
                    ).fold(
                        onSuccess = { sig -> sig },
                        onFailure = { error ->
                            return Result.failure(error)
                        },
                    )
            val authMethod = BearerToken(bearerToken)
            val privyStatus = apiClient.sessionProvider.currentState()
            // Like the RPC call, this check runs after signing.
            if (privyStatus is SessionState.NotReady) return OutcomeMapper.toResult(ApiOutcome.NotReady)
            val client = apiClient.httpHolder.client
            OutcomeMapper.toResult(
                try {
                    val response = client.patch(url) {
                        headers {
                            // Sending the signature and then the envelope headers keeps the sent
                            // app-id equal to the signed one.
                            append("privy-authorization-signature", signature)
                            httpReq.headers.forEach { (name, value) -> append(name, value) }
                        }
                        apiClient.applyAuthHeaders(this, authMethod)
                        // A null update body is sent empty, and the signed envelope holds no body.
                        setBody(sentBody)
                    }
                    // Decode failures here also become DecodeError.
                    runCatching {
                        response.body<WalletApiResponse>()
                    }.fold(
                        onSuccess = { data -> ApiOutcome.Success(data = data) },
                        onFailure = { error ->
                            ApiOutcome.DecodeError(
                                description = "The was an issue decoding the network response.",
                                exception = error,
                            )
                        },
                    )
                } catch (e: ResponseException) {
                    val errorResult = e.response
                    val res =
                        runCatching {
                            errorResult.body<AuthPayload?>()
                        }.getOrNull()
                    // The error mapping is the same as in the other methods: status from the
                    // response, message from a decoded AuthPayload, or else the generic text.
                    ApiOutcome.ErrorResult(
                        status = errorResult.status.value,
                        rawError = res,
                        exception = e,
                        description = res?.message ?: "Something went wrong",
                    )
                } catch (e: SerializationException) {
                    ApiOutcome.SerializationError(
                        description = "Something went wrong while serializing the response",
                        exception = e,
                    )
                } catch (e: Exception) {
                    ApiOutcome.DecodeError(
                        description = "Something went wrong",
                        exception = e,
                    )
                },
            )
        }
}
