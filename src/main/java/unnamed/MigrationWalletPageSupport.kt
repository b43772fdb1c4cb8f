package unnamed

import kotlin.time.Duration

// The names the wallet migration (WalletMigrationHelper kind 6) uses for the wallet page's classes.

/** The send step of one wallet-page request ([unused] is the compiled lambda's empty slot). */
fun IframeRequestTask(
    request: IframeRequest<*>,
    bridge: WebViewManager,
    timeout: Duration,
    unused: Any?,
    variant: Int,
): IframeRequestLambda = IframeRequestLambda(request, bridge, timeout, variant)

/** Whether a page reply asks for MFA verification ([variant] picks nothing else). */
fun IframeRequestCallback(bridge: WebViewManager, variant: Int): (Any?) -> Boolean = bridge::isRetryableError
