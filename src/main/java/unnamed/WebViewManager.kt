package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.json.JSONObject
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Hosts the iframe page in a WebView and routes iframe requests through the MFA manager, refusing
 * them while the device is offline.
 */
class WebViewManager(
    private val context: Context,
    env: ApiConfig,
    @JvmField val appId: String,
    @JvmField val clientId: String,
    logLevel: LogLevel,
    val networkMonitor: NetworkMonitor,
) {
    /**
     * SupervisorJob keeps one failed child, such as a token sync, from cancelling the other
     * coroutines in this scope.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Written on the main thread and read from Default-dispatcher coroutines, so it is volatile.
     */
    @Volatile
    var webView: WebView? = null
    /** The wallet page's host: the auth host of [env], or the base-URL setting. */
    @JvmField
    val baseUrl: String = env.authBaseUrl()

    /** True once the loaded page has answered a Ready ping; false again while a page loads. */
    val isReady = MutableStateFlow(false)
    private val readyMutex = Mutex()
    /** Request id to the channel its reply is sent to; replies come on the JavaScript thread. */
    val pendingCallbacks = ConcurrentHashMap<String, Channel<String>>()

    private val loggingEnabled = logLevel != LogLevel.NONE
    /**
     * Debug logging and WebView remote debugging are on only for the app id listed here.
     */
    private val debugMode = appId in listOf("your-app-id")

    /** The Json the page messages are written and read with. */
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }
    /** Set late by the SDK: the auth state store ([StateUpdater]) whose session the MFA sync reads. */
    var authStoreState: Lazy<*>? = null
    /** Set late by the SDK: the MFA manager ([MfaVerifier]) requests go through. */
    var mfaManagerState: Lazy<*>? = null
    /** Set late by the SDK: the [AccessTokenProvider] whose token the page gets on load. */
    var authTokenState: Lazy<*>? = null
    /** Set late by the SDK: the [CaIdSource] whose id the page URL carries. */
    var caIdState: Lazy<*>? = null
    private var readyPing: Job? = null
    @Volatile
    private var loadedPage: WebView? = null

    init {
        if (debugMode) { WebView.setWebContentsDebuggingEnabled(true) }
        // The result is only logged, so a failed ready check here never reaches the caller.
        scope.launch { ensureWebViewReady() }
    }


    fun isRetryableError(result: Any?): Boolean {
        return result is IframeError && result.code in IframeResponseHandlers.retryableCodes
    }

    /**
     * Loads the webview if there is network, then waits until it reports ready.
     */
    suspend fun ensureWebViewReady(): Result<Unit> {
        if (webView == null) {
            val state = networkMonitor.currentState()
            // When offline no WebView is created, but the ready wait below still runs and can time
            // out.
            if (state is SessionState.NotReady) {
                logDebug("No network, not loading webview until network is restored.")
            } else {
                // WebView must be created on the main thread; immediate skips a re-dispatch when
                // already there.
                withContext(Dispatchers.Main.immediate) {
                    getOrCreateWebView()
                }
            }
        }
        // Only one caller waits for readiness at a time; once ready, later callers return success
        // at once.
        return readyMutex.withLock {
            // Check if the webview is already ready before waiting
            if (!isReady.value) {
                restartReadyPing()
                awaitPingReady(15.seconds)
                    .onSuccess { logInfo("Webview is ready.") }
                    .onFailure { logInfo("Webview ready check failed: ${it.message}") }
            } else {
                Result.success(Unit)
            }
        }
    }

    /**
     * Retrieves or creates the underlying [WebView] for the iframe page.
     * A newly created WebView loads the wallet page; the access token is synced once it has loaded.
     */
    private fun getOrCreateWebView(): WebView {
        // Runs on the main dispatcher from ensureWebViewReady, and the page load is launched once
        // per newly created WebView.
        return webView ?: createWebView().also {
            webView = it
            scope.launch { loadPage(it) }
        }
    }

    /**
     * Loads `{baseUrl}/apps/{appId}/embedded-wallets?caid=..&client_id=..` into [webView].
     */
    private suspend fun loadPage(webView: WebView) {
        val caId = (caIdState?.value as CaIdSource?)?.caId() ?: ""
        @Suppress("UNCHECKED_CAST")
        val load = FlowBuilderLambda(webView, this, caId, null, 5) as suspend CoroutineScope.() -> Unit
        withContext(Dispatchers.Main, load)
    }

    /** A (re)load began: requests wait until the new page answers a Ready ping. */
    fun onPageStarted() {
        isReady.value = false
        loadedPage = null
    }

    /**
     * The page has loaded: sync the access token to it, then ping it until it answers Ready.
     */
    fun onPageLoaded(webView: WebView) {
        loadedPage = webView
        readyPing?.cancel()
        readyPing = scope.launch {
            awaitAuthToken(webView)
            pingUntilReady()
        }
    }

    /**
     * Pings the loaded page until it answers Ready, at most [MAX_READY_PINGS] times; a later
     * request starts pinging again.
     */
    private fun restartReadyPing() {
        if (isReady.value || loadedPage == null || readyPing?.isActive == true) return
        readyPing = scope.launch { pingUntilReady() }
    }

    private suspend fun pingUntilReady() {
        repeat(MAX_READY_PINGS) { attempt ->
            val request = IframeRequest<String?>(UUID.randomUUID().toString().lowercase(Locale.ROOT), RequestKind.Ready, null)
            val result = IframeRequestLambda(request, this@WebViewManager, 2.seconds, 7).invoke("")
            if (result is IframeSuccess) {
                isReady.value = true
                return
            }
            logDebug("Ready ping ${attempt + 1} failed: $result")
            delay(500)
        }
        logError("The wallet page did not answer $MAX_READY_PINGS ready pings.")
    }

    /**
     * A message from the page: handed to the request waiting under the message's id.
     */
    fun onPageMessage(message: String) {
        val id = try {
            JSONObject(message).optString("id")
        } catch (e: Exception) {
            logError("Unreadable message from the wallet page: ${e.message}")
            return
        }
        val channel = pendingCallbacks.remove(id)
        if (channel == null) {
            logDebug("No request waits for message $id")
            return
        }
        channel.trySend(message)
    }

    /**
     * Posts [json] to the page's window; the page answers through [AndroidProxy]. Runs on the main
     * thread.
     */
    fun postToPage(json: String) {
        val view = webView
        if (view == null) {
            logError("No wallet page to post to.")
            return
        }
        view.evaluateJavascript("window.postMessage($json, '*');", null)
    }

    /**
     * Setup the webview that will render the iframe.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun createWebView(): WebView {
        return WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // The page reaches native code through the JavaScript global named "AndroidProxy".
            addJavascriptInterface(AndroidProxy(this@WebViewManager::onPageMessage), "AndroidProxy")
            webViewClient = WebViewClientImpl(this@WebViewManager, this)

        }
    }

    /**
     * Sync app's access token to the iframe.
     */
    private suspend fun awaitAuthToken(webView: WebView) {
        // A missing provider or token syncs an empty string.
        val accessToken = (authTokenState?.value as AccessTokenProvider?)?.getAccessToken() ?: ""
        withContext(Dispatchers.Main) {
            // JSONObject.quote escapes the token into a JS string literal, so a"b is sent as
            // "a\"b".
            webView.evaluateJavascript("window.accessToken = ${JSONObject.quote(accessToken)};", null)
        }
    }

    /**
     * Syncs the MFA token to the webview
     */
    suspend fun syncMfaTokenToIframe(token: String?) {
        try {
            logDebug("Attempting to sync MFA token to iFrame")
            // Without a session or a signed-in account nothing is sent.
            val authStore = authStoreState?.value as StateUpdater? ?: return
            val state = authStore.authState.value
            val session = (state as? SignedIn)?.session ?: return
            val noMfaMethods = session.user.mfaMethods.isEmpty()
            // Without a token nothing is sent: a user with MFA methods then gets an MFA-required
            // error from the page, verifies, and the request is sent again with the new token.
            val tokenValue = token?.takeIf { it.isNotEmpty() } ?: return
            if (noMfaMethods) logDebug("Syncing an MFA token for a user without MFA methods")
            setMfaToken(SetMfaTokenParams(session.accessToken, tokenValue))
            logDebug("Successfully synced MFA token to iFrame")
        } catch (e: Exception) {
            // Failures are logged only; callers never see them.
            logError("Failed to sync MFA token to iframe: ${e.message}")
        }
    }


    /**
     * Asks the iframe to clear MFA.
     */
    suspend fun clearMfa(params: ClearMfaRequest): IframeResponse {
        // Locale.ROOT keeps request ids independent of the device locale.
        val requestId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        val request = IframeRequest(requestId, RequestKind.ClearMfa, params)
        return sendIframeRequest(
            request = request,
            requestType = RequestKind.ClearMfa,
            requestTimeout = 30.seconds,
            retryFilter = IframeResponseHandlers.DEFAULT,
            variant = 9,
        )
    }

    /**
     * Sends a CreateAdditional request to the iframe.
     */
    suspend fun createAdditionalWallet(
        accessToken: String,
        chainType: String,
        entropyId: String,
        entropyIdVerifier: String,
        walletIndex: Int,
    ): IframeResponse {
        val requestId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        val request = IframeRequest(
            requestId,
            RequestKind.CreateAdditional,
            CreateAdditionalParams(walletIndex, accessToken, entropyId, chainType, entropyIdVerifier)
        )
        // Gets a 60 second timeout, twice that of the other requests.
        return sendIframeRequest(
            request = request,
            requestType = RequestKind.CreateAdditional,
            requestTimeout = 60.seconds,
            retryFilter = IframeResponseHandlers.DEFAULT,
            variant = 0,
        )
    }

    /**
     * Set the MFA token for the iframe.
     */
    suspend fun setMfaToken(payload: SetMfaTokenParams): IframeResponse {
        val requestId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        val request = IframeRequest(requestId, RequestKind.SetMfaToken, payload)
        return sendIframeRequest(
            request = request,
            requestType = RequestKind.SetMfaToken,
            requestTimeout = 30.seconds,
            retryFilter = IframeResponseHandlers.DEFAULT,
            variant = 2,
        )
    }

    /**
     * Send an RPC request through the wallet iframe for the given wallet address.
     */
    suspend fun sendRpc(
        signingRequest: SigningRequest,
        address: String,
        payload: ByteArray,
    ): Result<SignMessageResponse> {
        val requestId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        val request = IframeRequest(
            requestId,
            RequestKind.Rpc,
            RpcRequestParams(
                address,
                signingRequest,
                SignMessagePayload(SignMessageParams(payload))
            )
        )
        val result = sendIframeRequest(
            request = request,
            requestType = RequestKind.Rpc,
            requestTimeout = 30.seconds,
            retryFilter = IframeResponseHandlers.DEFAULT,
            variant = 6,
        )
        // A success is reduced to its signature; an error keeps only its message.
        return when (result) {
            is IframeSuccess -> {
                val signature = (result.value as TypedResponse<SignedMessagePayload>).payload.result.signature
                Result.success(SignMessageResponse(signature))
            }
            is IframeError -> {
                Result.failure(WalletError(result.message))
            }
        }
    }

    /**
     * Hands a request to the MFA manager, unless the device is offline or the manager is missing.
     */
    private suspend fun sendIframeRequest(
        request: IframeRequest<*>,
        requestType: RequestKind,
        requestTimeout: Duration,
        retryFilter: (Throwable) -> Any?,
        variant: Int,
    ): IframeResponse {
        // Checked before the manager lookup, so an offline device gets this error even when the
        // manager is missing.
        if (networkMonitor.currentState() is SessionState.NotReady) {
            return IframeError("device_not_connected", "The device is not connected to the internet.")
        }
        val mfaManager = mfaManagerState?.value as MfaVerifier?
        if (mfaManager == null) {
            logError("MFA manager not available for $requestType request")
            return IframeError(
                "mfa_manager_not_available",
                "MFA manager is not initialized. This should never happen."
            )
        }
        // Only IframeError results whose code is in retryableCodes count as retryable.
        return mfaManager.runWithMfa(
            IframeRequestLambda(request, this, requestTimeout, variant),
            { result: Any? -> isRetryableError(result) },
            retryFilter,
        ) as IframeResponse
    }

    /**
     * Waits until the webview reports ready, giving up after [timeout].
     */
    suspend fun awaitPingReady(timeout: Duration): Result<Unit> {
        return try {
            withTimeout(timeout) {
                // Returns at once if the flag is already true, otherwise suspends until it turns
                // true.
                isReady.first { it }
                Result.success(Unit)
            }
        } catch (e: CancellationException) {
            logInfo("Ping ready cancelled with exception: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * Sends error logs to Android Studio's Logcat console.
     */
    fun logError(message: String) {
        if (loggingEnabled) { Log.e("WalletWebView", message) }
    }

    /**
     * Debug logs, only for apps in debug mode.
     */
    fun logDebug(message: String) {
        // Needs both the debug app id and a log level other than NONE.
        if (debugMode && loggingEnabled) { Log.d("WalletWebView", "(Internal) $message") }
    }

    fun logInfo(message: String) {
        if (loggingEnabled) { Log.i("WalletWebView", message) }
    }

    fun log(message: String) = logInfo(message)

    companion object {
        /** How often a loaded page is pinged before it counts as not answering. */
        const val MAX_READY_PINGS = 20
    }

}

/**
 * Tells [manager] when the wallet page has loaded in [webView], so it can sync the access token and
 * start the ready ping; a new load makes the page unready until it answers again.
 */
class WebViewClientImpl(
    private val manager: WebViewManager,
    private val webView: WebView,
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        manager.onPageStarted()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        manager.onPageLoaded(view ?: webView)
    }
}
