package walletpage

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Stand-in for the embedded-wallet page in the SDK's WebView (not SDK code): a Robolectric shadow
 * of [WebView], registered by the host or a test with `@Config(shadows = [ShadowWalletWebView::class])`.
 *
 * `loadUrl` "loads" the page: the WebViewClient sees the page start and finish on the main looper.
 * The SDK's scripts are read as a page would run them: `window.accessToken = "<token>";` sets the
 * page's token, `window.postMessage(<json>, '*');` hands a message to the page ([WalletPage]),
 * which answers on its own thread through the JavaScript interface the SDK registered (its
 * `@JavascriptInterface` method taking the reply string), as the page's bridge calls would.
 */
@Implements(WebView::class)
class ShadowWalletWebView : ShadowWebView() {
    @Volatile
    private var page: WalletPage? = null
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "wallet-page").apply { isDaemon = true } }

    @Implementation
    override fun loadUrl(url: String) {
        // Nothing is fetched: unlike WebView, which loads the URL over the network, both page
        // callbacks are posted at once and the load never fails.
        super.loadUrl(url)
        val previous = page
        page = WalletPage(WalletPage.originOf(url)).also { it.accessToken = previous?.accessToken }
        val view = realView as WebView
        Handler(Looper.getMainLooper()).post {
            webViewClient?.onPageStarted(view, url, null)
            webViewClient?.onPageFinished(view, url)
        }
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        // No script runs: only the token and postMessage shapes take effect, and the callback
        // always gets "null", where WebView passes the JSON value the script evaluated to.
        val text = script.trim()
        val current = page
        when {
            text.startsWith(TOKEN_PREFIX) -> {
                // A JS string literal holding the token, as JSONObject.quote writes it.
                val literal = text.removePrefix(TOKEN_PREFIX).trim().removeSuffix(";").trim()
                current?.accessToken = JSONObject("{\"t\":$literal}").getString("t")
                callback?.onReceiveValue("null")
            }
            text.startsWith(POST_PREFIX) && text.endsWith(POST_SUFFIX) -> {
                val message = text.removePrefix(POST_PREFIX).removeSuffix(POST_SUFFIX)
                callback?.onReceiveValue("null")
                // No page loaded yet: nothing listens, the message is lost, as in a browser.
                if (current != null) worker.execute { reply(current.handle(message)) }
            }
            else -> callback?.onReceiveValue("null")
        }
    }

    /** Calls the SDK's JavaScript interface with [message], as the page's `AndroidProxy.postMessage` would. */
    private fun reply(message: String) {
        val bridge = getJavascriptInterface(INTERFACE_NAME) ?: return
        val method = bridge.javaClass.methods.firstOrNull {
            it.isAnnotationPresent(JavascriptInterface::class.java) && it.parameterTypes.contentEquals(arrayOf(String::class.java))
        } ?: return
        method.invoke(bridge, message)
    }

    companion object {
        const val INTERFACE_NAME = "AndroidProxy"
        private const val TOKEN_PREFIX = "window.accessToken ="
        private const val POST_PREFIX = "window.postMessage("
        private const val POST_SUFFIX = ", '*');"
    }
}
