/*
 * Bridge types for the wallet page: a JavaScript interface that forwards each posted message
 * string to a callback, the bridge's log levels, and a suspending access-token source.
 */
package unnamed

import android.webkit.JavascriptInterface

/**
 * The object the wallet page reaches as `AndroidProxy`: the page calls `postMessage(json)` with
 * each reply, and [onMessage] routes it to the request waiting for it.
 */
class AndroidProxy(private val onMessage: (String) -> Unit) {
    /**
     * WebView calls annotated methods on its own background thread, not the main thread, so
     * onMessage runs there.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        onMessage(message)
    }
}

/** How much the wallet page bridge logs. */
enum class LogLevel {
    NONE,
    ERROR,
    INFO,
    VERBOSE,
}

/** Gives the current access token, or null when signed out. */
fun interface AccessTokenProvider {
    suspend fun getAccessToken(): String?
}
