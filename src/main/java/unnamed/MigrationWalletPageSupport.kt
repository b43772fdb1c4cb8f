package unnamed

import kotlin.time.Duration

// The names the wallet migration (WalletMigrationHelper kind 6) uses for the wallet page's classes.

/** Connects the user's on-device wallets to the wallet page before they are delegated. */
typealias WalletConnector = WalletConnectionManager

/** The MFA manager that wraps each wallet-page request. */
typealias MfaManager = MfaVerifier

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

/** What the object graph hands the migration for its events (nothing reads it). */
typealias MigrationEvents = ConstantProvider
