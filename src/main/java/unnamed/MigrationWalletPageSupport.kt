package unnamed

import kotlin.time.Duration

// The names the wallet migration (WalletMigrationHelper kind 6) uses for the wallet page's classes.

/** Prepares the primary embedded wallet: connects it on this device. */
suspend fun WalletConnectionManager.prepare(): Result<ConnectedWalletInfo> = connectEmbeddedWallet()

val WebViewManager.mfaManagerHolder: Lazy<*>? get() = mfaManagerState

/** Runs [request] with the MFA token, verifying and retrying once when [verifyNeeded] says so. */
suspend fun MfaVerifier.execute(
    request: suspend (String) -> Any?,
    verifyNeeded: (Any?) -> Boolean,
    verify: (Throwable) -> Any?,
): Any? = runWithMfa(request, verifyNeeded, verify)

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

/** The instant in milliseconds since the epoch. */
fun Timestamp.toEpochMillis(): Long = toEpochMilliseconds()
