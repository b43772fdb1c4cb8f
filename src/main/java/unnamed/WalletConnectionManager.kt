/*
 * Connects a user's on-device wallets through a web-view client and keeps each wallet's public key
 * in a state flow keyed by wallet id. The public entry points get the signed-in user from
 * stateUpdater, accept only OnDevice wallets, and then reach connectWalletInternal, which holds
 * connectMutex while it calls requestWalletConnection. That method sends a connect request through
 * the MFA verifier. A wallet_not_on_device error leads to recoverWallet, which tries the connect
 * once more with recovery turned off. After a successful connect the wallet is marked Connected,
 * and later calls return the stored key without sending a request.
 */
package unnamed

import java.util.UUID
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

// Helper class to manage wallet connections
class WalletConnectionManager(
    val client: WebViewManager,
    val logger: Logger,
    val stateUpdater: StateUpdater
) {
    /**
     * With SupervisorJob, a failing child such as the session sync started in init does not cancel
     * the scope, and work runs on the IO dispatcher.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Within this class, entries are added only when a connect succeeds, so a missing entry means
     * the wallet has not connected through this instance.
     */
    val walletConnections = LinkedHashMap<String, MutableStateFlow<WalletConnection>>()
    val connectMutex = Mutex()

    init {
        // Session sync starts as soon as the manager is constructed and is not awaited, so it runs
        // alongside any connect calls.
        scope.launch { SessionSyncCoroutine(this@WalletConnectionManager, 1).run() }
    }

    suspend fun connectWalletForUser(user: AuthSession, wallet: LinkedAccountBase): Result<String> {
        // Check if the wallet needs to be connected
        val walletType = WalletUtils.walletType(wallet)
        // Any wallet type other than OnDevice fails here, before the connection map is read.
        if (walletType != WalletType.OnDevice) {
            logger.warn("This wallet type does not need to be connected via webview.")
            return Result.failure(WalletError("Wallet type does not need to be connected via webview.", false))
        }

        // Check if the wallet is already connected
        val connection = walletConnections[wallet.id()]?.value
        if (connection is WalletConnection.Connected) {
            logger.info("Wallet already connected.")
            return Result.success(connection.publicKey)
        }

        logger.info("Wallet exists and is not connected, attempting to connect.")
        return connectWalletInternal(user.accessToken, wallet)
    }

    suspend fun connectWallet(wallet: LinkedAccountBase): Result<ConnectedWalletInfo> {
        // getOrElse with a non-local return passes the unauthenticated failure straight back to
        // the caller.
        val currentUser = getCurrentUser().getOrElse { return Result.failure(it) }

        // map pairs the returned public key with the access token, and a failure passes through
        // unchanged.
        return connectWalletForUser(currentUser, wallet).map { ConnectedWalletInfo(currentUser.accessToken, it) }
    }

    suspend fun connectEmbeddedWallet(): Result<ConnectedWalletInfo> {
        val user = getCurrentUser().getOrElse { return Result.failure(it) }

        val embeddedWallet = WalletUtils.embeddedWallet(user.user.linkedAccounts)
            ?: return Result.failure(WalletError("User doesn't have an embedded wallet.", false))

        return connectWalletForUser(user, embeddedWallet).map { ConnectedWalletInfo(user.accessToken, it) }
    }

    // Connects the wallet while holding the connection lock
    suspend fun connectWalletInternal(token: String, wallet: LinkedAccountBase): Result<String> {
        // Check if the wallet is already connected
        val connection = walletConnections[wallet.id()]?.value
        // This check runs before the lock is taken. requestWalletConnection checks again once the
        // lock is held, so a caller that waited behind a successful connect returns the stored key
        // instead of sending a second request.
        if (connection is WalletConnection.Connected) {
            logger.debug("Wallet already connected, no op.")
            return Result.success(connection.publicKey)
        }

        connectMutex.lock()
        try {
            // Recovery and its follow-up connect run under this same lock. They call
            // requestWalletConnection directly and do not lock again, which matters because Mutex
            // is not reentrant.
            return requestWalletConnection(token, wallet, true)
        } finally {
            // finally releases the lock even when the request throws, for example when a response
            // cast fails.
            connectMutex.unlock()
        }
    }

    // Sends the connect request; a wallet missing on the device is recovered first when allowed
    suspend fun requestWalletConnection(
        token: String,
        wallet: LinkedAccountBase,
        allowRecovery: Boolean
    ): Result<String> {
        // Check if the wallet is already connected
        val connection = walletConnections[wallet.id()]?.value
        if (connection is WalletConnection.Connected) {
            logger.debug("Wallet already connected, no op.")
            return Result.success(connection.publicKey)
        }

        val walletInfo = WalletUtils.walletInfo(wallet, wallet)
        val connectParams = ConnectParams(token, walletInfo)
        // Each request gets a new random UUID, in lowercase, as its id.
        val request = IframeRequest(
            UUID.randomUUID().toString().lowercase(),
            RequestKind.Connect,
            connectParams
        )
        val id = RequestKind.Connect

        client.log("Attempting to connect to wallet")
        val timeoutDuration = 30.seconds

        // A NotReady network state produces a local error at once, and its code never triggers
        // recovery.
        val networkState = client.networkMonitor.currentState()
        val result: IframeResponse = if (networkState is SessionState.NotReady) {
            IframeError(
                "device_not_connected",
                "The device is not connected to the internet."
            )
        } else {
            // This cast gives null when mfaManagerState or its value is null; a value of another
            // type throws.
            val mfaManager = client.mfaManagerState?.value as MfaVerifier?
            if (mfaManager == null) {
                val errorMessage = "MFA manager is not initialized. This should never happen."
                client.logError("MFA manager not available for $id request")
                IframeError(
                    "mfa_manager_not_available",
                    errorMessage
                )
            } else {
                // The verifier gets the request body, the client's retry predicate and the default
                // handlers. Its result must be an IframeResponse or the cast throws.
                mfaManager.runWithMfa(
                    IframeRequestLambda(request, client, timeoutDuration, 1),
                    client::isRetryableError,
                    IframeResponseHandlers.DEFAULT
                ) as IframeResponse
            }
        }

        return when (result) {
            is IframeError -> {
                // Example: the first attempt, with allowRecovery true, gets wallet_not_on_device,
                // so recoverWallet runs. Its connect passes false, so a second
                // wallet_not_on_device ends in failure instead of looping.
                if (result.code == "wallet_not_on_device" && allowRecovery) {
                    logger.debug("Wallet needs recovery. Attempting to recover.")
                    return recoverWallet(token, wallet)
                }
                logger.error("Error connecting wallet: ${result.message}")
                return Result.failure(WalletError(result.message))
            }

            is IframeSuccess -> {
                logger.debug("Wallet '${wallet.id()}' connected!")
                // Assumes a connect success carries a connect reply (ConnectedResponse). Any other type throws
                // here.
                val publicKey = (result.value as ConnectedResponse).payload.publicKey
                // Store the connected state for this wallet
                val flow = walletConnections.getOrPut(wallet.id()) {
                    MutableStateFlow(WalletConnection.Disconnected)
                }
                flow.value = WalletConnection.Connected(publicKey)

                Result.success(publicKey)
            }
        }
    }

    /**
     * Any auth state other than SignedIn is reported as unauthenticated.
     */
    fun getCurrentUser(): Result<AuthSession> {
        val userState = stateUpdater.authState.value
        return when (userState) {
            is SignedIn -> Result.success(userState.session)
            else -> Result.failure(WalletError("User is not authenticated.", false))
        }
    }

    suspend fun recoverWallet(token: String, wallet: LinkedAccountBase): Result<String> {
        val walletInfo = WalletUtils.walletInfo(wallet, wallet)
        val recovery = walletInfo.recovery
        val recoverParams = RecoverParams(token, recovery.method, recovery.data)
        val request = IframeRequest(
            UUID.randomUUID().toString().lowercase(),
            RequestKind.Recover,
            recoverParams
        )
        val id = RequestKind.Recover

        client.log("Attempting to recover wallet")
        val timeoutDuration = 30.seconds

        val networkState = client.networkMonitor.currentState()
        val result: IframeResponse = if (networkState is SessionState.NotReady) {
            IframeError(
                "device_not_connected",
                "The device is not connected to the internet."
            )
        } else {
            val mfaManager = client.mfaManagerState?.value as MfaVerifier?
            if (mfaManager == null) {
                val errorMessage = "MFA manager is not initialized. This should never happen."
                client.logError("MFA manager not available for $id request")
                IframeError(
                    "mfa_manager_not_available",
                    errorMessage
                )
            } else {
                mfaManager.runWithMfa(
                    IframeRequestLambda(request, client, timeoutDuration, 8),
                    client::isRetryableError,
                    IframeResponseHandlers.DEFAULT
                ) as IframeResponse
            }
        }

        return when (result) {
            is IframeError -> {
                logger.error("Error recovering wallet: ${result.message}")
                // Recovery errors are not retried, whatever their code.
                Result.failure(WalletError(result.message))
            }

            is IframeSuccess -> {
                logger.debug("Successfully recovered wallet. Attempting to connect wallet now.")
                // Connect the wallet after recovery
                requestWalletConnection(token, wallet, false)
            }
        }
    }

    /**
     * Connects the signed-in user's on-device embedded wallet, so it can sign without waiting.
     */
    suspend fun refreshWallets(): Result<Unit> {
        val user = getCurrentUser().getOrElse { return Result.failure(it) }
        // Unlike connectEmbeddedWallet, a missing or non-OnDevice embedded wallet counts as
        // success and nothing is done.
        val wallet = WalletUtils.embeddedWallet(user.user.linkedAccounts) ?: return Result.success(Unit)
        if (WalletUtils.walletType(wallet) != WalletType.OnDevice) return Result.success(Unit)
        // map { } drops the public key and keeps any failure.
        return connectWalletForUser(user, wallet).map { }
    }

    fun hasEmbeddedWallet(): Boolean {
        val userState = stateUpdater.authState.value
        return if (userState is SignedIn) {
            // True only when the user is signed in and has an embedded wallet among the linked
            // accounts; no connection is attempted.
            WalletUtils.embeddedWallet(userState.session.user.linkedAccounts) != null
        } else {
            false
        }
    }
}
