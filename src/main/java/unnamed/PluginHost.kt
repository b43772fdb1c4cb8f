/*
 * A single class plays many unrelated roles: the integer kind chosen at construction says which
 * role an instance serves, and the untyped delegate field holds the object that role works on.
 * Most methods cast delegate to the type their role expects and forward to it. Calling a method on
 * an instance built for another kind therefore fails with a ClassCastException, or a
 * NullPointerException once delegate is null. The roles cover Flutter channel calls, surface
 * rendering, activity and credential results, Play services connection callbacks, WebView provider
 * statics, JWT decoding, pool eviction and four authenticated POST calls. Those four calls share
 * one shape: check the session, build the route URL, add headers and body, execute, then map every
 * outcome, thrown or returned, to an ApiOutcome.
 */
@file:OptIn(io.ktor.util.InternalAPI::class)

package unnamed

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.util.Log
import android.view.Surface
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.webkit.internal.WebViewProviderFactory
import com.google.crypto.tink.subtle.EngineWrapper
import io.flutter.plugin.platform.PlatformViewRenderTarget
import io.flutter.view.TextureRegistry.SurfaceProducer
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import java.io.IOException
import java.nio.ByteBuffer
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer
import javax.crypto.NoSuchPaddingException
import kotlin.reflect.typeOf
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.internal.closeQuietly
import okhttp3.internal.concurrent.TaskRunner
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * kind never changes after construction, while delegate is a var. Some secondary constructors
 * replace it right after delegating, and release sets it to null.
 */
class PluginHost(
    @JvmField val kind: Int,
    @JvmField var delegate: Any?,
) : PlatformViewRenderTarget,
    RemoteCall,
    WebViewProviderFactory,
    ResultCallback,
    CredentialCallback,
    ServiceBindingCallback,
    ChannelCallHandler,
    EngineFactory,
    ImageDecoderHook,
    SuccessListener,
    FailureListener,
    ActivityResultCallback<Any?> {
    // The kind selects which delegate is created.
    constructor(kind: Int) : this(kind, null) {
        // For example, kind 13 gets a MutableStateFlow starting at false, which the state getter
        // returns. Any kind other than 5, 13, 14 or 17, such as 0, gets a SocketPool on the shared
        // TaskRunner, which is the type evictAll casts to.
        delegate =
            when (kind) {
                5 -> ConcurrentHashMap<Any, Any>(16)
                13 -> MutableStateFlow(false)
                // Kind 14 stores a Lazy, so the InitializerGroup(29) initializer only runs on the
                // first value access. decodeBase64Json reads that value as its Json format.
                14 -> lazy(InitializerGroup(29))
                17 -> LinkedHashSet<Any?>()
                else -> SocketPool(TaskRunner.INSTANCE)
            }
    }

    /** Kind 13's ready flag; the auth manager sets it once the start's restore is done. */
    @Suppress("UNCHECKED_CAST")
    val state: MutableStateFlow<Boolean>
        get() = delegate as MutableStateFlow<Boolean>

    /**
     * Unlike the single-argument constructor, this leaves delegate null, so no SocketPool or other
     * default is made; getShared builds its kind 0 instance this way.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * Copies the first length bytes into a fresh array of exactly that size, so later writes to
     * the caller's array do not reach delegate. bytes must hold at least length entries, or
     * arraycopy throws IndexOutOfBoundsException.
     */
    constructor(length: Int, bytes: ByteArray) : this(10, ByteArray(length) as Any?) {
        System.arraycopy(bytes, 0, delegate as ByteArray, 0, length)
    }

    /**
     * api is not kept; only options becomes delegate, and accept later writes it into the outgoing
     * parcel.
     */
    constructor(api: RemoteApi, options: RequestOptions) : this(23, options)

    /**
     * The instance is kind 12 with a null delegate. It registers itself, wrapped in a
     * HandlerAdapter, as the method call handler of the mouse cursor channel using the standard
     * codec.
     */
    constructor(messenger: MessengerHandle) : this(12, null) {
        val handler = HandlerAdapter(10, this)
        PluginChannel(messenger, "flutter/mousecursor", StandardCallCodec.INSTANCE).setMethodCallHandler(handler)
    }

    constructor(options: ApiOptions) : this(22, null) {
        PlayServicesInfo.versionCode
        // The version code read above is discarded; only options is stored as delegate.
        delegate = options
    }

    /**
     * Kind 11 serves localization lookups, and every other kind is treated as the sensitive
     * content channel. In both cases a null handler on the channel means the call gets no reply at
     * all, neither success nor notImplemented.
     */
    override fun onMethodCall(
        call: MethodCall,
        result: MethodResult,
    ) {
        when (kind) {
            11 -> {
                val channel = delegate as ChannelDelegate
                val plugin = channel.handler as LocalizationHandler?
                if (plugin != null) {
                    if (call.method != "Localization.getStringResource") {
                        result.notImplemented()
                    } else {
                        // arguments must be a JSONObject. A missing key makes getString throw
                        // JSONException, which is reported as an error result, while an absent
                        // locale just passes null to the handler.
                        val arguments = call.arguments as JSONObject
                        try {
                            val key = arguments.getString("key")
                            val localeTag =
                                if (arguments.has("locale")) {
                                    arguments.getString("locale")
                                } else {
                                    null
                                }
                            result.success(plugin.getStringResource(key, localeTag))
                        } catch (e: JSONException) {
                            result.error(
                                "error",
                                e.message,
                                null,
                            )
                        }
                    }
                }
            }
            else -> {
                val channel = delegate as ChannelDelegate
                val handler = channel.handler as SensitiveContentHandler?
                if (handler != null) {
                    when (call.method) {
                        "SensitiveContent.getContentSensitivity" ->
                            try {
                                // Handler values 0, 1 and 2 pass through unchanged and any other
                                // value folds into 3, so the reply always lies in 0..3; for
                                // example, 7 is sent as 3.
                                val sensitivity =
                                    when (handler.getContentSensitivity()) {
                                        0 -> 0
                                        1 -> 1
                                        2 -> 2
                                        else -> 3
                                    }
                                result.success(sensitivity)
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            } catch (e: IllegalArgumentException) {
                                result.error("error", e.message, null)
                            }
                        "SensitiveContent.setContentSensitivity" -> {
                            // The cast runs before the try, so a payload that is not an Int throws
                            // ClassCastException out of this handler instead of becoming an error
                            // reply.
                            val index = call.arguments as Int
                            try {
                                val target = channel.handler as SensitiveContentHandler
                                val sensitivity =
                                    when (index) {
                                        0 -> 0
                                        1 -> 1
                                        2 -> 2
                                        else -> {
                                            // An index outside 0..2 is reported with its value in
                                            // the message; the 0 after it only gives the branch a
                                            // value if that call returns.
                                            Failures.illegalArgument(
                                                "contentSensitivityIndex $index not known to the SensitiveContentChannel.",
                                            )
                                            0
                                        }
                                    }
                                // The handler is read from the channel a second time here, and
                                // only after the index is mapped, so an unknown index never
                                // reaches setContentSensitivity if that report throws.
                                target.setContentSensitivity(sensitivity)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            } catch (e: IllegalArgumentException) {
                                result.error("error", e.message, null)
                            }
                        }
                        "SensitiveContent.isSupported" -> result.success(Build.VERSION.SDK_INT >= 35)
                        else -> result.notImplemented()
                    }
                }
            }
        }
    }

    /**
     * instance holds the shared kind 0 PluginHost once getShared has created it.
     */
    companion object {
        @JvmField
        var instance: PluginHost? = null

        @JvmField
        val defaultConfig = ConfigState(0, 0, 0, false, false)

        @JvmStatic
        @Synchronized
        fun getShared(): PluginHost {
            // The method is synchronized, so concurrent first calls create a single instance, and
            // every later call returns the cached one.
            val current = instance ?: PluginHost(0, false).also { instance = it }
            return current
        }
    }

    /**
     * Builds a binder call. A RemoteCallback wrapping the task source is written as a strong
     * binder first, then the stored options as a parcelable, and the parcel is transacted with
     * code 2. The remote side reads fields in write order, so the order of these writes matters.
     */
    override fun accept(
        single: Any?,
        sr: Any?,
    ) {
        val client = single as RemoteClient
        val taskSource = sr as TaskSource
        val callback = RemoteCallback(taskSource, 0)
        val service: ServiceProxy = (client as com.google.android.gms.common.internal.BaseGmsClient).getService() as RemoteService
        val options = delegate as RequestOptions
        val parcel = service.obtainData()
        ParcelCodec.marker
        parcel.writeStrongBinder(callback)
        ParcelCodec.writeParcelable(parcel, options)
        service.transact(
            parcel,
            2,
        )
    }

    /**
     * The WebView statics and converter come back as untyped boundary objects and are wrapped into
     * support library interfaces through castToSuppLibClass. getWebViewFeatures, below, returns
     * the feature names as they are.
     */
    override fun getStatics(): StaticsBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            StaticsBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).statics,
        ) as StaticsBoundaryInterface

    override fun getWebViewFeatures(): Array<String> =
        (delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter,
        ) as WebkitToCompatConverterBoundaryInterface

    /**
     * Results are matched last in, first out: pollLast takes the most recently launched entry, so
     * each result pairs with the newest outstanding launch. An empty queue, or a who no longer in
     * the fragment store, only logs a warning and drops the result.
     */
    override fun onActivityResult(result: Any?) {
        val intent = result as ActivityResult
        val fragment = delegate as FragmentRegistry
        val poppedActivityResult =
            fragment.launchedFragments.pollLast() as LaunchedFragment?
        if (poppedActivityResult == null) {
            Log.w(
                "FragmentManager",
                "No Activities were started for result for $this",
            )
        } else {
            val who = poppedActivityResult.who
            val requestCode = poppedActivityResult.requestCode
            val findFragmentByWho = fragment.fragmentStore.findFragmentByWho(who) as FragmentEntry?
            if (findFragmentByWho == null) {
                Log.w(
                    "FragmentManager",
                    "Activity result delivered for unknown Fragment $who",
                )
            } else {
                findFragmentByWho.onActivityResult(
                    requestCode,
                    intent.resultCode,
                    intent.data,
                )
            }
        }
    }

    /**
     * The isActive check means a failure arriving after cancellation, or after onResult already
     * resumed the continuation, is dropped instead of resuming twice, which would throw.
     */
    override fun onFailure(e: Any?) {
        val error = e as CredentialFailure
        val continuation = delegate as CancellableContinuation<Any?>
        if (continuation.isActive) {
            continuation.resumeWith(Result.failure(error))
        }
    }

    /**
     * This mirrors onFailure: only an active continuation is resumed, here with the response as a
     * success.
     */
    override fun onResult(result: Any?) {
        val response = result as CredentialResult
        val continuation = delegate as CancellableContinuation<Any?>
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(response))
        }
    }

    /**
     * Status code 0 counts as success and goes straight to fetching the remote service with the
     * client's scopes. Any other code is handed to the connection failed listener when one is set,
     * and is otherwise ignored.
     */
    override fun handleError(result: ConnectionStatus) {
        val success = result.statusCode == 0
        val client = delegate as com.google.android.gms.common.internal.BaseGmsClient
        if (success) {
            client.getRemoteService(null, client.scopes)
            return
        }
        val resolveAccountRequest = client.connectionFailedListener
        if (resolveAccountRequest != null) {
            (resolveAccountRequest.value as ConnectionFailedListener).onConnectionFailed(result)
        }
    }

    /**
     * Asks the EngineWrapper for an instance named keyName with the default provider. The declared
     * checked exceptions make Java callers handle an unknown algorithm or padding.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun readSecret(keyName: String): Any? = (delegate as EngineWrapper<*>).getInstance(keyName, null)

    override fun decodeBitmap(
        buffer: ByteBuffer,
        g: DecodeRequest,
    ): Bitmap? {
        // The buffer is wrapped directly as an ImageDecoder source. An IOException during decoding
        // is logged and turned into null, while any other exception still escapes to the caller.
        val source = ImageDecoder.createSource(buffer)
        return try {
            ImageDecoder.decodeBitmap(source, HeaderDecodedListener(this))
        } catch (ioException: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", ioException)
            null
        }
    }

    /**
     * Success and failure share one relay target: a map result goes to its consumer sink, and an
     * exception goes to fail, below.
     */
    override fun onSuccess(result: Any?) {
        val map = result as Map<*, *>
        (((delegate as TaskRelay).target as ResultForwarder).sink as Consumer<Any?>).accept(map)
    }

    override fun onTaskFailure(e: Exception) {
        ((delegate as TaskRelay).target as ResultForwarder).fail(e)
    }

    override fun getHeight(): Int = (delegate as SurfaceProducer).height

    override fun getSurface(): Surface = (delegate as SurfaceProducer).surface

    override fun getWidth(): Int = (delegate as SurfaceProducer).width

    override fun resize(
        width: Int,
        height: Int,
    ) {
        (delegate as SurfaceProducer).setSize(width, height)
    }

    override fun getId(): Long = (delegate as SurfaceProducer).id()

    /**
     * The surface producer is released before the reference is cleared. After this, every surface
     * method, including a second release, fails its cast with a NullPointerException.
     */
    override fun release() {
        (delegate as SurfaceProducer).release()

        delegate = null
    }

    @Suppress("DEPRECATION", "Deprecated")
    override fun scheduleFrame() {
        (delegate as SurfaceProducer).scheduleFrame()
    }

    // Decodes a base64url segment and keeps only the primitive members of the JSON object.
    fun decodeBase64Json(encoded: String): Map<String, JsonElement> {
        // Maps the URL-safe alphabet back to standard base64, turning '-' into '+' and '_' into
        // '/'.
        val normalized = encoded.replace('-', '+').replace('_', '/')
        // Pads to a multiple of four. A 10-character segment gets (4 - 10 % 4) % 4 = 2 '=' signs,
        // and a 12-character one gets (4 - 0) % 4 = 0.
        val padded = normalized.padEnd((4 - encoded.length % 4) % 4 + encoded.length, '=')
        // Malformed input makes Base64.decode throw IllegalArgumentException, which this method
        // does not catch.
        val bytes = android.util.Base64.decode(padded, android.util.Base64.DEFAULT)
        val text = String(bytes, Charsets.UTF_8)
        // delegate must be the kind 14 Lazy, and its value must be a Json instance.
        val format = (delegate as Lazy<*>).value as Json
        val element = format.decodeFromString(JsonElement.serializer(), text) as JsonElement
        // A top-level array or bare value yields an empty map. Nested members of an object are
        // dropped, so {"a":1,"b":{}} gives a map with only a.
        if (element is JsonObject) {
            val map = LinkedHashMap<String, JsonElement>()
            for ((key, value) in element as Map<*, *>) {
                if (value is JsonPrimitive) {
                    map[key as String] = value
                }
            }
            return map
        }
        return emptyMap()
    }

    // Closes every pooled connection that has no calls left.
    fun evictAll() {
        val pool = delegate as SocketPool
        val iterator = pool.connections.iterator()
        while (iterator.hasNext()) {
            val connection = iterator.next()
            val socket =
                synchronized(connection) {
                    if (connection.calls.isEmpty()) {
                        iterator.remove()
                        connection.noNewExchanges = true
                        connection.socket()
                    } else {
                        null
                    }
                }
            if (socket != null) {
                socket.closeQuietly()
            }
        }
        // The cleanup queue is cancelled only when no connections remain; a busy connection keeps
        // it scheduled.
        if (pool.connections.isEmpty()) {
            pool.cleanupQueue.cancelAll()
        }
    }

    /**
     * Posts the code to the TOTP enroll route with bearer auth and decodes a UserResponse. Every
     * exception is turned into a failure outcome, so callers branch on the returned ApiOutcome
     * rather than catching.
     */
    suspend fun sendRequest(
        code: String?,
        accessToken: String,
    ): ApiOutcome<UserResponse> {
        val api = delegate as AuthHeaderInjector
        val route = TotpEnrollRoute
        // A null code is still wrapped in CodeBody and sent as the body.
        val body = CodeBody(code)
        val token = BearerToken(accessToken)
        // While the device is offline (SessionState.NotReady), ApiOutcome.NotReady is returned without sending any request.
        if (api.sessionProvider.value is SessionState.NotReady) {
            return ApiOutcome.NotReady
        }
        val httpClient = api.httpHolder.client
        try {
            // plugin throws IllegalStateException when Resources is not installed on the client;
            // that lands in the last catch and becomes a DecodeError.
            val plugin = httpClient.plugin(Resources)
            val builder = HttpRequestBuilder()
            // The route's serializer turns the route object into the path and query, written
            // straight into builder.url using the plugin's format.
            ResourceUrls.href(plugin.resourcesFormat, TotpEnrollRoute.serializerLazy.value as KSerializer<Any?>, route, builder.url)
            api.applyAuthHeaders(builder, token)
            if (body == null) {
                builder.body = EmptyContent
                builder.setBodyType(TypeInfo(CodeBody::class, try { typeOf<CodeBody>() } catch (e: Throwable) { null }))
            } else {
                builder.body = body
                builder.setBodyType(TypeInfo(CodeBody::class, try { typeOf<CodeBody>() } catch (e: Throwable) { null }))
            }
            builder.setMethod(HttpMethod.Post)
            // A ResponseException thrown here, or while decoding below, goes to the first catch,
            // which still has the response status to report.
            val response = HttpStatement(builder, httpClient).execute()
            // A body that fails to decode after a successful response becomes an
            // ApiOutcome.DecodeError, not an ApiOutcome.SerializationError.
            val decoded =
                runCatching {
                    response.call.bodyNullable(
                        TypeInfo(UserResponse::class, try { typeOf<UserResponse>() } catch (e: Throwable) { null }),
                    ) as UserResponse
                }
            return decoded.fold(
                { ApiOutcome.Success(it) },
                { ApiOutcome.DecodeError("The was an issue decoding the network response.", it) },
            )
        } catch (e: ResponseException) {
            // The error body is decoded as an AuthPayload on a best-effort basis. For example, a
            // 401 whose body does not parse gives ErrorResult(401, null, e, "Something went
            // wrong"), while a parsed payload supplies its own message.
            val errorBody =
                runCatching {
                    e.response.call.bodyNullable(
                        TypeInfo(AuthPayload::class, try { typeOf<AuthPayload?>() } catch (t: Throwable) { null }),
                    ) as AuthPayload?
                }.getOrNull()
            return ApiOutcome.ErrorResult(e.response.status.value, errorBody, e, errorBody?.message ?: "Something went wrong")
        } catch (e: SerializationException) {
            // Decoding failures inside the runCatching blocks never get here. This catch only sees
            // serialization errors raised elsewhere during the request, and the general Exception
            // catch after it takes whatever the two specific ones miss.
            return ApiOutcome.SerializationError("Something went wrong while serializing the response", e)
        } catch (e: Exception) {
            return ApiOutcome.DecodeError("Something went wrong", e)
        }
    }

    /**
     * Same flow as sendRequest, but against MfaVerifyRoute and decoding an MfaVerifyResponse; no
     * header is added beyond what applyAuthHeaders sets.
     */
    suspend fun verifyMfaCode(
        otpCode: String?,
        accessToken: String,
    ): ApiOutcome<MfaVerifyResponse> {
        val api = delegate as AuthHeaderInjector
        val route = MfaVerifyRoute
        val body = CodeBody(otpCode)
        val token = BearerToken(accessToken)
        if (api.sessionProvider.value is SessionState.NotReady) {
            return ApiOutcome.NotReady
        }
        val httpClient = api.httpHolder.client
        try {
            val plugin = httpClient.plugin(Resources)
            val builder = HttpRequestBuilder()
            ResourceUrls.href(plugin.resourcesFormat, MfaVerifyRoute.serializerLazy.value as KSerializer<Any?>, route, builder.url)
            api.applyAuthHeaders(builder, token)
            if (body == null) {
                builder.body = EmptyContent
                builder.setBodyType(TypeInfo(CodeBody::class, try { typeOf<CodeBody>() } catch (e: Throwable) { null }))
            } else {
                builder.body = body
                builder.setBodyType(TypeInfo(CodeBody::class, try { typeOf<CodeBody>() } catch (e: Throwable) { null }))
            }
            builder.setMethod(HttpMethod.Post)
            val response = HttpStatement(builder, httpClient).execute()
            val decoded =
                runCatching {
                    response.call.bodyNullable(
                        TypeInfo(MfaVerifyResponse::class, try { typeOf<MfaVerifyResponse>() } catch (e: Throwable) { null }),
                    ) as MfaVerifyResponse
                }
            return decoded.fold(
                { ApiOutcome.Success(it) },
                { ApiOutcome.DecodeError("The was an issue decoding the network response.", it) },
            )
        } catch (e: ResponseException) {
            val errorBody =
                runCatching {
                    e.response.call.bodyNullable(
                        TypeInfo(AuthPayload::class, try { typeOf<AuthPayload?>() } catch (t: Throwable) { null }),
                    ) as AuthPayload?
                }.getOrNull()
            return ApiOutcome.ErrorResult(e.response.status.value, errorBody, e, errorBody?.message ?: "Something went wrong")
        } catch (e: SerializationException) {
            return ApiOutcome.SerializationError("Something went wrong while serializing the response", e)
        } catch (e: Exception) {
            return ApiOutcome.DecodeError("Something went wrong", e)
        }
    }

    /**
     * Posts an empty map to the TOTP unenroll route. The reply is decoded as a String only to
     * detect failure, and its text is then dropped.
     */
    suspend fun submitCode(
        accessToken: String,
        mfaToken: String,
    ): ApiOutcome<Unit> {
        val api = delegate as AuthHeaderInjector
        val route = TotpUnenrollRoute
        val body = emptyMap<String, String>()
        val token = BearerToken(accessToken)
        val outcome: ApiOutcome<String> =
            if (api.sessionProvider.value is SessionState.NotReady) {
                ApiOutcome.NotReady
            } else {
                val httpClient = api.httpHolder.client
                try {
                    val plugin = httpClient.plugin(Resources)
                    val builder = HttpRequestBuilder()
                    ResourceUrls.href(plugin.resourcesFormat, TotpUnenrollRoute.serializerLazy.value as KSerializer<Any?>, route, builder.url)
                    // mfaToken is required here and is always sent, unlike initTotp, where the
                    // header is optional.
                    builder.headers.append("privy-mfa-token", mfaToken)
                    api.applyAuthHeaders(builder, token)
                    if (body == null) {
                        builder.body = EmptyContent
                        builder.setBodyType(
                            TypeInfo(Map::class, try { typeOf<Map<String, String>>() } catch (e: Throwable) { null }),
                        )
                    } else if (body is OutgoingContent) {
                        builder.body = body
                        // An OutgoingContent body would be sent as it is, with no type info. A
                        // plain map, as here, carries its Map<String, String> type so the client's
                        // serializer can encode it.
                        builder.setBodyType(null)
                    } else {
                        builder.body = body
                        builder.setBodyType(
                            TypeInfo(Map::class, try { typeOf<Map<String, String>>() } catch (e: Throwable) { null }),
                        )
                    }
                    builder.setMethod(HttpMethod.Post)
                    val response = HttpStatement(builder, httpClient).execute()
                    val decoded =
                        runCatching {
                            response.call.bodyNullable(
                                TypeInfo(String::class, try { typeOf<String>() } catch (e: Throwable) { null }),
                            ) as String
                        }
                    decoded.fold(
                        { ApiOutcome.Success(it) },
                        { ApiOutcome.DecodeError("The was an issue decoding the network response.", it) },
                    )
                } catch (e: ResponseException) {
                    val errorBody =
                        runCatching {
                            e.response.call.bodyNullable(
                                TypeInfo(AuthPayload::class, try { typeOf<AuthPayload?>() } catch (t: Throwable) { null }),
                            ) as AuthPayload?
                        }.getOrNull()
                    ApiOutcome.ErrorResult(e.response.status.value, errorBody, e, errorBody?.message ?: "Something went wrong")
                } catch (e: SerializationException) {
                    ApiOutcome.SerializationError("Something went wrong while serializing the response", e)
                } catch (e: Exception) {
                    ApiOutcome.DecodeError("Something went wrong", e)
                }
            }
        // Every variant other than Success, NotReady included, is a Failure, so it is returned
        // unchanged. A Success only has its String replaced by Unit.
        return when (outcome) {
            is ApiOutcome.Success -> ApiOutcome.Success(Unit)
            is ApiOutcome.Failure -> outcome
        }
    }

    /**
     * Starts TOTP setup with an empty map body and decodes a TotpInitResponse. Error mapping is
     * the same as in the other three request methods.
     */
    suspend fun initTotp(
        accessToken: String,
        mfaToken: String?,
    ): ApiOutcome<TotpInitResponse> {
        val api = delegate as AuthHeaderInjector
        val route = TotpInitRoute
        val body = emptyMap<String, String>()
        val token = BearerToken(accessToken)
        if (api.sessionProvider.value is SessionState.NotReady) {
            return ApiOutcome.NotReady
        }
        val httpClient = api.httpHolder.client
        try {
            val plugin = httpClient.plugin(Resources)
            val builder = HttpRequestBuilder()
            ResourceUrls.href(plugin.resourcesFormat, TotpInitRoute.serializerLazy.value as KSerializer<Any?>, route, builder.url)
            // The MFA token header is added only when mfaToken is non-null, so the call can go out
            // with bearer auth alone.
            if (mfaToken != null) {
                builder.headers.append("privy-mfa-token", mfaToken)
            }
            api.applyAuthHeaders(builder, token)
            if (body == null) {
                builder.body = EmptyContent
                builder.setBodyType(
                    TypeInfo(Map::class, try { typeOf<Map<String, String>>() } catch (e: Throwable) { null }),
                )
            } else if (body is OutgoingContent) {
                builder.body = body
                builder.setBodyType(null)
            } else {
                builder.body = body
                builder.setBodyType(
                    TypeInfo(Map::class, try { typeOf<Map<String, String>>() } catch (e: Throwable) { null }),
                )
            }
            builder.setMethod(HttpMethod.Post)
            val response = HttpStatement(builder, httpClient).execute()
            val decoded =
                runCatching {
                    response.call.bodyNullable(
                        TypeInfo(TotpInitResponse::class, try { typeOf<TotpInitResponse>() } catch (e: Throwable) { null }),
                    ) as TotpInitResponse
                }
            return decoded.fold(
                { ApiOutcome.Success(it) },
                { ApiOutcome.DecodeError("The was an issue decoding the network response.", it) },
            )
        } catch (e: ResponseException) {
            val errorBody =
                runCatching {
                    e.response.call.bodyNullable(
                        TypeInfo(AuthPayload::class, try { typeOf<AuthPayload?>() } catch (t: Throwable) { null }),
                    ) as AuthPayload?
                }.getOrNull()
            return ApiOutcome.ErrorResult(e.response.status.value, errorBody, e, errorBody?.message ?: "Something went wrong")
        } catch (e: SerializationException) {
            return ApiOutcome.SerializationError("Something went wrong while serializing the response", e)
        } catch (e: Exception) {
            return ApiOutcome.DecodeError("Something went wrong", e)
        }
    }

    /**
     * Splits on every dot, so exactly three segments are needed. For "a.b.c", a and b are decoded
     * as JSON maps and c is kept as raw text, while "a.b" or "a.b.c.d" reach the failure path. The
     * signature is neither decoded nor checked.
     */
    fun parseJwt(jwt: String): DecodedJwt? {
        val parts = jwt.split(".")

        if (parts.size == 3) {
            val header = decodeBase64Json(parts[0])
            val payload = decodeBase64Json(parts[1])
            val signature = parts[2]
            return DecodedJwt(header, payload, signature)
        }
        // The bad shape is reported through Failures.illegalArgument; null is returned only if
        // that call comes back.
        Failures.illegalArgument("Invalid JWT format: expected 3 parts")
        return null
    }

    /**
     * Creates the shared flag cache if it is missing, then enters and leaves PhenotypeState.lock.
     * It always ends by throwing IllegalStateException, so no call returns a value.
     */
    fun loadFlagValue(): Any? {
        if (PhenotypeState.flagCache == null) {
            PhenotypeState.flagCache = FlagCache()
        }
        synchronized(PhenotypeState.lock) {}
        throw IllegalStateException("Must call PhenotypeContext.setContext() first")
    }
}
