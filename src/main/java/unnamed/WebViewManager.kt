package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Hosts the iframe page in a WebView and routes iframe requests through the MFA manager, refusing
 * them while the device is offline.
 */
internal class WebViewManager(
    private val context: Context,
    env: ApiConfig,
    private val appId: String,
    private val clientId: String,
    logLevel: LogLevel,
    private val networkMonitor: ConnectivityMonitor,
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
    val baseUrl: String = if (env == ApiConfig.Staging) {
        "https://auth.staging.wallet.example"
    } else {
        "https://auth.wallet.example"
    }

    private val rateLimiter = RateLimiter(20)
    private val readyMutex = Mutex()
    val pendingRequests = LinkedHashMap<String, Any>()

    private val loggingEnabled = logLevel != LogLevel.NONE
    /**
     * Debug logging and WebView remote debugging are on only for the app id listed here.
     */
    private val debugMode = appId in listOf("your-app-id")

    private val lazyState = lazy {
        null
    }
    var mfaTokenState: LazyProvider? = null
    var mfaManagerState: LazyProvider? = null
    var authTokenState: LazyProvider? = null

    init {
        if (debugMode) { WebView.setWebContentsDebuggingEnabled(true) }
        // The result is only logged, so a failed ready check here never reaches the caller.
        scope.launch { ensureWebViewReady() }
    }


    private fun isRetryableError(result: RequestSuccess): Boolean {
        return result is ErrorResult2 && result.code in ErrorResults.retryableCodes
    }

    /**
     * Loads the webview if there is network, then waits until it reports ready.
     */
    private suspend fun ensureWebViewReady(): Result<Unit> {
        if (webView == null) {
            val state = networkMonitor.getNetworkState()
            // When offline no WebView is created, but the ready wait below still runs and can time
            // out.
            if (state is DisconnectedState) {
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
            if (!rateLimiter.isReady.value) {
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
     * A newly created WebView gets the access token synced to it.
     */
    private fun getOrCreateWebView(): WebView {
        // Runs on the main dispatcher from ensureWebViewReady, and the token sync is launched once
        // per newly created WebView.
        return webView ?: createWebView().also {
            webView = it
            scope.launch { awaitAuthToken(it) }
        }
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
            addJavascriptInterface(AndroidProxy(RequestHandler(18,this@WebViewManager)), "AndroidProxy")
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
    private suspend fun syncMfaTokenToIframe(token: String?) {
        try {
            logDebug("Attempting to sync MFA token to iFrame")
            // Without a session or a signed-in account nothing is sent.
            val authSession = mfaTokenState?.value as AuthSession? ?: return
            val state = authSession.client.authManager.authState.value as AuthState
            val linkedAccount = (state as? SignInState)?.account ?: return
            val noMfaMethods = linkedAccount.user.mfaMethods.isEmpty()
            // A null token is skipped for users with no MFA methods; otherwise a placeholder token
            // is sent.
            val tokenValue = token ?: if (noMfaMethods) return else "stub-mfa-token"
            setMfaToken(PasskeyInfoPayload(linkedAccount.accessToken, tokenValue))
            logDebug("Successfully synced MFA token to iFrame")
        } catch (e: Exception) {
            // Failures are logged only; callers never see them.
            logError("Failed to sync MFA token to iframe: ${e.message}")
        }
    }


    /**
     * Asks the iframe to clear MFA.
     */
    suspend fun clearMfa(params: ClearMfaRequest): RequestSuccess {
        // Locale.ROOT keeps request ids independent of the device locale.
        val requestId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        val request = IframeRequest(requestId, RequestKind.ClearMfa, params)
        return sendIframeRequest(
            request = request,
            requestType = RequestKind.ClearMfa,
            requestTimeout = 30.seconds,
            retryFilter = RequestFilters.clearMfa,
        )
    }

    /**
     * Sends a CreateAdditional request to the iframe.
     */
    suspend fun createAdditionalMfa(
        accessToken: String,
        address: String,
        chainType: String,
        walletClientType: String,
        walletIndex: Int,
    ): RequestSuccess {
        val requestId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        val request = IframeRequest(
            requestId,
            RequestKind.CreateAdditional,
            CreateAdditionalParams(walletIndex, accessToken, address, chainType, walletClientType)
        )
        // Gets a 60 second timeout, twice that of the other requests.
        return sendIframeRequest(
            request = request,
            requestType = RequestKind.CreateAdditional,
            requestTimeout = 60.seconds,
            retryFilter = RequestFilters.createAdditional,
        )
    }

    /**
     * Set the MFA token for the iframe.
     */
    suspend fun setMfaToken(payload: PasskeyInfoPayload): RequestSuccess {
        val requestId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        val request = IframeRequest(requestId, RequestKind.SetMfaToken, payload)
        return sendIframeRequest(
            request = request,
            requestType = RequestKind.SetMfaToken,
            requestTimeout = 30.seconds,
            retryFilter = RequestFilters.setMfaToken,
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
                ResponsePayload(WalletErrorPayload(payload))
            )
        )
        val result = sendIframeRequest(
            request = request,
            requestType = RequestKind.Rpc,
            requestTimeout = 30.seconds,
            retryFilter = RequestFilters.rpc,
        )
        // A success is reduced to its signature; an error keeps only its message.
        return when (result) {
            is SuccessResult2 -> {
                val signature = ((result.data as ResponseHolder).response.body.result as SignatureResult).signature
                Result.success(SignMessageResponse(signature))
            }
            is ErrorResult2 -> {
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
        retryFilter: RequestFilters,
    ): RequestSuccess {
        // Checked before the manager lookup, so an offline device gets this error even when the
        // manager is missing.
        if (networkMonitor.getNetworkState() is DisconnectedState) {
            return ErrorResult2("device_not_connected", "The device is not connected to the internet.")
        }
        val mfaManager = mfaManagerState?.value as MfaManager?
        if (mfaManager == null) {
            logError("MFA manager not available for $requestType request")
            return ErrorResult2(
                "mfa_manager_not_available",
                "MFA manager is not initialized. This should never happen."
            )
        }
        // Only ErrorResult2 results whose code is in retryableCodes count as retryable.
        return mfaManager.execute(
            { postToIframe(request, requestTimeout) },
            { result -> isRetryableError(result) },
            retryFilter,
        )
    }

    /**
     * Waits until the webview reports ready, giving up after [timeout].
     */
    suspend fun awaitPingReady(timeout: Duration): Result<Unit> {
        return try {
            withTimeout(timeout) {
                // Returns at once if the flag is already true, otherwise suspends until it turns
                // true.
                rateLimiter.isReady.first { it }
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

}
