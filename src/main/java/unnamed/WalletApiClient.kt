package unnamed

import kotlin.reflect.typeOf

/**
 * Wallet endpoints. sendRpcRequest and updateWallet first sign a JSON envelope holding the URL,
 * method, app-id header and body, and send that signature as a header. sendWalletRequest and
 * signWithWallet send no signature. Every method returns Result through OutcomeMapper.
 */
internal class WalletApiClient(
    val apiClient: AuthHeaderInjector,
    val responseDecoder: AuthFacade,
    val appId: String,
    val config: ApiConfig,
    val httpExecutor: HttpExecutor,
) {
    suspend fun sendWalletRequest(
        body: WalletRequest?,
        bearerToken: String,
    ): Result<WalletApiResponse> =
        OutcomeMapper.toResult(
            run {
                // This local shadows the constructor property config. Inside this block it is the
                // JsonConfig object, which is used as the route value passed to g52.g.
                val config = JsonConfig
                val authMethod = AuthRequestMethod(bearerToken)
                val privyStatus = apiClient.sessionProvider.currentState()
                // While the session state is ConnectedState, no request is sent and NoOutcome is
                // mapped instead. run is inline, so this return leaves sendWalletRequest itself.
                if (privyStatus is ConnectedState) return OutcomeMapper.toResult(NoOutcome)
                val client = apiClient.signer.state
                try {
                    val resources = vu.t0(client)
                    val builder = nh0()
                    // Resolve the resource into the request URL
                    g52.g(resources.a, JsonConfig.serializer(), config, builder.a)
                    apiClient.applyAuthHeaders(builder, authMethod)
                    // Attach the body together with its type info
                    if (body == null) {
                        // A null body is not left as null. builder.d gets f41.a, and the same type
                        // info is attached as in the non-null branch.
                        builder.d = f41.a
                        builder.a(
                            cb2(
                                WalletRequest::class,
                                try {
                                    // If reflective type lookup throws, null is passed and only
                                    // the KClass is left to describe the body.
                                    typeOf<WalletRequest>()
                                } catch (ignored: Throwable) {
                                    null
                                },
                            ),
                        )
                    } else {
                        builder.d = body
                        builder.a(
                            cb2(
                                WalletRequest::class,
                                try {
                                    typeOf<WalletRequest>()
                                } catch (ignored: Throwable) {
                                    null
                                },
                            ),
                        )
                    }
                    builder.c(ah0.c)
                    val response = ci0(builder, client).b()
                    // Decoding sits in runCatching, so a body that does not decode becomes
                    // DecodeErrorOutcome. It never reaches the catch blocks below.
                    runCatching {
                        response.c().b(
                            cb2(
                                WalletApiResponse::class,
                                try {
                                    typeOf<WalletApiResponse>()
                                } catch (ignored: Throwable) {
                                    null
                                },
                            ),
                        ) as WalletApiResponse
                    }.fold(
                        onSuccess = { data -> SuccessOutcome(data = data) },
                        onFailure = { error ->
                            DecodeErrorOutcome(
                                internalMessage = "The was an issue decoding the network response.",
                                exception = error,
                            )
                        },
                    )
                } catch (e: tj) {
                    // The catch order matters: tj, then gz1, then Exception. A broader catch
                    // placed earlier would take the match from the more specific ones.
                    val errorResult = e.j
                    // A failed decode of the error body gives a null payload rather than a new
                    // failure, so the HTTP status is still reported.
                    val res =
                        runCatching {
                            errorResult.c().b(
                                cb2(
                                    AuthPayload::class,
                                    try {
                                        typeOf<AuthPayload?>()
                                    } catch (ignored: Throwable) {
                                        null
                                    },
                                ),
                            ) as AuthPayload?
                        }.getOrNull()
                    // The message falls back to the fixed text when the payload is null or its
                    // message is null.
                    return@run ErrorResult(
                        httpStatus = errorResult.g().j,
                        payload = res,
                        exception = e,
                        privyMessage = res?.message ?: "Something went wrong",
                    )
                } catch (e: gz1) {
                    return@run SerializationErrorOutcome(
                        internalMessage = "Something went wrong while serializing the response",
                        exception = e,
                    )
                } catch (e: Exception) {
                    return@run DecodeErrorOutcome(
                        internalMessage = "Something went wrong",
                        exception = e,
                    )
                }
            },
        )
    /**
     * This call sends no body and no signature header. It is built only from walletId and the
     * bearer token.
     */
    suspend fun signWithWallet(
        walletId: String,
        bearerToken: String,
    ): Result<WalletApiResponse> =
        OutcomeMapper.toResult(
            run {
                val config = WalletResource(walletId)
                val authMethod = AuthRequestMethod(bearerToken)
                val privyStatus = apiClient.sessionProvider.currentState()
                // The same session gate as in sendWalletRequest applies: while ConnectedState
                // holds, NoOutcome is returned and nothing is sent.
                if (privyStatus is ConnectedState) return OutcomeMapper.toResult(NoOutcome)
                val client = apiClient.signer.state
                try {
                    val resources = vu.t0(client)
                    val builder = nh0()
                    // Resolve the resource into the request URL
                    g52.g(resources.a, WalletResource.serializer(), config, builder.a)
                    apiClient.applyAuthHeaders(builder, authMethod)
                    builder.c(ah0.b)
                    val response = ci0(builder, client).b()
                    runCatching {
                        response.c().b(
                            cb2(
                                WalletApiResponse::class,
                                try {
                                    typeOf<WalletApiResponse>()
                                } catch (ignored: Throwable) {
                                    null
                                },
                            ),
                        ) as WalletApiResponse
                    }.fold(
                        onSuccess = { data -> SuccessOutcome(data = data) },
                        onFailure = { error ->
                            DecodeErrorOutcome(
                                internalMessage = "The was an issue decoding the network response.",
                                exception = error,
                            )
                        },
                    )
                } catch (e: tj) {
                    val errorResult = e.j
                    val res =
                        runCatching {
                            errorResult.c().b(
                                cb2(
                                    AuthPayload::class,
                                    try {
                                        typeOf<AuthPayload?>()
                                    } catch (ignored: Throwable) {
                                        null
                                    },
                                ),
                            ) as AuthPayload?
                        }.getOrNull()
                    return@run ErrorResult(
                        httpStatus = errorResult.g().j,
                        payload = res,
                        exception = e,
                        privyMessage = res?.message ?: "Something went wrong",
                    )
                } catch (e: gz1) {
                    return@run SerializationErrorOutcome(
                        internalMessage = "Something went wrong while serializing the response",
                        exception = e,
                    )
                } catch (e: Exception) {
                    return@run DecodeErrorOutcome(
                        internalMessage = "Something went wrong",
                        exception = e,
                    )
                }
            },
        )
    /**
     * Order of steps: sign the envelope, check session state, then send. Signing happens before
     * the state check, so an encode or sign failure is returned even when the state would have
     * skipped the request.
     */
    suspend fun sendRpcRequest(
        body: RpcRequest2?,
        walletId: String,
        bearerToken: String,
    ): Result<WalletApiRpcResponse> =
        run {
            val resource = SignatureConfig(walletId)
            // 1. Build URL
            val baseUrl = config.apiBaseUrl()

            // The base URL is joined without a separator, so apiBaseUrl() must end in "/". For
            // example, "B/" and walletId "w1" give "B/wallets/w1/rpc". walletId is inserted as-is,
            // so it is expected to contain no "/", "?" or "#".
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
            val bodySerializer = HttpRequest.serializer(RpcRequest2.serializer())
            // The first fold turns an encode failure into a failed Result without calling sign.
            // The second fold unwraps the signature.
            val signature =
                httpExecutor
                    .encode(bodySerializer, httpReq)
                    .fold(
                        onSuccess = { jsonResponse ->
                            responseDecoder.sign(jsonResponse)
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
            val authMethod = AuthRequestMethod(bearerToken)
            val privyStatus = apiClient.sessionProvider.currentState()
            if (privyStatus is ConnectedState) return OutcomeMapper.toResult(NoOutcome)
            val client = apiClient.signer.state
            OutcomeMapper.toResult(
                try {
                    val resources = vu.t0(client)
                    val builder = nh0()
                    // Resolve the resource into the request URL
                    g52.g(resources.a, SignatureConfig.serializer(), resource, builder.a)
                    // The signature is computed over this method's envelope. Any change to the
                    // URL, method string, app id or body after signing means the header no longer
                    // covers what is sent.
                    builder.c.e("privy-authorization-signature", signature)
                    apiClient.applyAuthHeaders(builder, authMethod)
                    // Attach the body together with its type info
                    if (body == null) {
                        builder.d = f41.a
                        builder.a(
                            cb2(
                                RpcRequest2::class,
                                try {
                                    typeOf<RpcRequest2>()
                                } catch (ignored: Throwable) {
                                    null
                                },
                            ),
                        )
                    } else {
                        builder.d = body
                        builder.a(
                            cb2(
                                RpcRequest2::class,
                                try {
                                    typeOf<RpcRequest2>()
                                } catch (ignored: Throwable) {
                                    null
                                },
                            ),
                        )
                    }
                    builder.c(ah0.c)
                    val response = ci0(builder, client).b()
                    runCatching {
                        response.c().b(
                            cb2(
                                WalletApiRpcResponse::class,
                                try {
                                    typeOf<WalletApiRpcResponse>()
                                } catch (ignored: Throwable) {
                                    null
                                },
                            ),
                        ) as WalletApiRpcResponse
                    }.fold(
                        onSuccess = { data -> SuccessOutcome(data = data) },
                        onFailure = { error ->
                            DecodeErrorOutcome(
                                internalMessage = "The was an issue decoding the network response.",
                                exception = error,
                            )
                        },
                    )
                } catch (e: tj) {
                    val errorResult = e.j
                    val res =
                        runCatching {
                            errorResult.c().b(
                                cb2(
                                    AuthPayload::class,
                                    try {
                                        typeOf<AuthPayload?>()
                                    } catch (ignored: Throwable) {
                                        null
                                    },
                                ),
                            ) as AuthPayload?
                        }.getOrNull()
                    // Unlike the two unsigned methods, these branches yield values into
                    // OutcomeMapper.toResult instead of using return@run. The mapping is the same.
                    ErrorResult(
                        httpStatus = errorResult.g().j,
                        payload = res,
                        exception = e,
                        privyMessage = res?.message ?: "Something went wrong",
                    )
                } catch (e: gz1) {
                    SerializationErrorOutcome(
                        internalMessage = "Something went wrong while serializing the response",
                        exception = e,
                    )
                } catch (e: Exception) {
                    DecodeErrorOutcome(
                        internalMessage = "Something went wrong",
                        exception = e,
                    )
                },
            )
        }
    /**
     * updateWallet follows the same sign, gate and send steps as sendRpcRequest, with PATCH on
     * wallets/{walletId} and an UpdateRequest body.
     */
    suspend fun updateWallet(
        walletId: String,
        body: UpdateRequest?,
        bearerToken: String,
    ): Result<WalletApiResponse> =
        run {
            val resource = WalletResource(walletId)
            // 1. Build URL
            val baseUrl = config.apiBaseUrl()

            // There is no trailing path segment here, so the signed URL is the wallet resource
            // itself, for example "B/wallets/w1".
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
            val bodySerializer = HttpRequest.serializer(UpdateRequest.serializer())
            val signature =
                httpExecutor
                    .encode(bodySerializer, httpReq)
                    .fold(
                        onSuccess = { jsonResponse ->
                            responseDecoder.sign(jsonResponse)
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
            val authMethod = AuthRequestMethod(bearerToken)
            val privyStatus = apiClient.sessionProvider.currentState()
            if (privyStatus is ConnectedState) return OutcomeMapper.toResult(NoOutcome)
            val client = apiClient.signer.state
            OutcomeMapper.toResult(
                try {
                    val resources = vu.t0(client)
                    val builder = nh0()
                    // Resolve the resource into the request URL
                    g52.g(resources.a, WalletResource.serializer(), resource, builder.a)
                    builder.c.e("privy-authorization-signature", signature)
                    apiClient.applyAuthHeaders(builder, authMethod)
                    // Attach the body together with its type info
                    if (body == null) {
                        // A null update body still gets f41.a and UpdateRequest type info. The
                        // signed envelope, by contrast, holds body = null.
                        builder.d = f41.a
                        builder.a(
                            cb2(
                                UpdateRequest::class,
                                try {
                                    typeOf<UpdateRequest>()
                                } catch (ignored: Throwable) {
                                    null
                                },
                            ),
                        )
                    } else {
                        builder.d = body
                        builder.a(
                            cb2(
                                UpdateRequest::class,
                                try {
                                    typeOf<UpdateRequest>()
                                } catch (ignored: Throwable) {
                                    null
                                },
                            ),
                        )
                    }
                    builder.c(ah0.d)
                    val response = ci0(builder, client).b()
                    runCatching {
                        response.c().b(
                            cb2(
                                WalletApiResponse::class,
                                try {
                                    typeOf<WalletApiResponse>()
                                } catch (ignored: Throwable) {
                                    null
                                },
                            ),
                        ) as WalletApiResponse
                    }.fold(
                        onSuccess = { data -> SuccessOutcome(data = data) },
                        onFailure = { error ->
                            DecodeErrorOutcome(
                                internalMessage = "The was an issue decoding the network response.",
                                exception = error,
                            )
                        },
                    )
                } catch (e: tj) {
                    val errorResult = e.j
                    val res =
                        runCatching {
                            errorResult.c().b(
                                cb2(
                                    AuthPayload::class,
                                    try {
                                        typeOf<AuthPayload?>()
                                    } catch (ignored: Throwable) {
                                        null
                                    },
                                ),
                            ) as AuthPayload?
                        }.getOrNull()
                    ErrorResult(
                        httpStatus = errorResult.g().j,
                        payload = res,
                        exception = e,
                        privyMessage = res?.message ?: "Something went wrong",
                    )
                } catch (e: gz1) {
                    SerializationErrorOutcome(
                        internalMessage = "Something went wrong while serializing the response",
                        exception = e,
                    )
                } catch (e: Exception) {
                    DecodeErrorOutcome(
                        internalMessage = "Something went wrong",
                        exception = e,
                    )
                },
            )
        }
}
