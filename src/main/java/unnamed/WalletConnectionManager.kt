package unnamed

import java.util.UUID

// Helper class to manage wallet connections
class WalletConnectionManager(
    val client: WebViewController,
    val logger: Logger,
    val userSession: StateUpdater
) {
    /**
     * Background scope that owns the session sync coroutine started in init.
     */
    val scope = AccountMapper.scopeOf(TypeArguments.contextOf(JobFactory.supervisor(), WorkDispatchers.background))

    /**
     * Keyed by wallet id. An entry is created only on the first successful connect, so a missing
     * entry means the wallet has never connected.
     */
    val walletConnections = LinkedHashMap<String, w52<WalletConnection>>()
    /**
     * Only one connect or recover request runs at a time, so two callers can't send duplicate
     * connect requests for the same wallet.
     */
    val connectMutex = ReadyMutex()

    init {
        // Session sync starts as soon as the manager is constructed.
        Builders.runInScope(scope, null, SessionSyncCoroutine(this, null, 1), 3)
    }

    suspend fun connectWalletForUser(user: PasskeyInfo, wallet: ImportedWallet): Result<String> {
        // Check if the wallet needs to be connected
        val walletType = TypeArguments.walletType(wallet)
        // Only on-device wallets go through the webview. Other types fail here and never take the
        // lock.
        if (walletType != WalletType.OnDevice) {
            logger.warn("This wallet type does not need to be connected via webview.")
            return Result.failure(WalletError("Wallet type does not need to be connected via webview.", false))
        }

        // Check if the wallet is already connected
        val connection = walletConnections[wallet.id()]?.e()
        if (connection is WalletConnection.Connected) {
            logger.info("Wallet already connected.")
            return Result.success(connection.publicKey)
        }

        logger.info("Wallet exists and is not connected, attempting to connect.")
        return connectWalletInternal(user.token, wallet)
    }

    suspend fun connectWallet(wallet: ImportedWallet): Result<ConnectedWalletInfo> {
        val currentUser = getCurrentUser().getOrElse { return Result.failure(it) }

        return connectWalletForUser(currentUser, wallet).map { ConnectedWalletInfo(currentUser.token, it) }
    }

    suspend fun connectEmbeddedWallet(): Result<ConnectedWalletInfo> {
        val user = getCurrentUser().getOrElse { return Result.failure(it) }

        val embeddedWallet = TypeArguments.embeddedWallet(user.details.accounts)
            ?: return Result.failure(WalletError("User doesn't have an embedded wallet.", false))

        return connectWalletForUser(user, embeddedWallet).map { ConnectedWalletInfo(user.token, it) }
    }

    // Connects the wallet while holding the connection lock
    suspend fun connectWalletInternal(token: String, wallet: ImportedWallet): Result<String> {
        // Check if the wallet is already connected
        val connection = walletConnections[wallet.id()]?.e()
        if (connection is WalletConnection.Connected) {
            logger.debug("Wallet already connected, no op.")
            return Result.success(connection.publicKey)
        }

        // The lock is released in finally, so a failed or cancelled request doesn't block later
        // connects.
        connectMutex.lock()
        try {
            // The first attempt may recover a missing wallet once.
            return requestWalletConnection(token, wallet, true)
        } finally {
            connectMutex.unlock(null)
        }
    }

    // Sends the connect request; a wallet missing on the device is recovered first when allowed
    suspend fun requestWalletConnection(
        token: String,
        wallet: ImportedWallet,
        allowRecovery: Boolean
    ): Result<String> {
        // Check if the wallet is already connected
        val connection = walletConnections[wallet.id()]?.e()
        // Checked again after the lock is taken. A caller that waited on the lock gets the key
        // stored by the caller that ran first.
        if (connection is WalletConnection.Connected) {
            logger.debug("Wallet already connected, no op.")
            return Result.success(connection.publicKey)
        }

        val walletInfo = TypeArguments.walletInfo(wallet, wallet)
        val connectParams = RequestVariant2(token, walletInfo)
        val request = IframeRequest(
            UUID.randomUUID().toString().lowercase(),
            RequestKind.Connect,
            connectParams
        )
        // Used only to name the request in the error log.
        val id = RequestKind.Connect

        client.log("Attempting to connect to wallet")
        // Passed to the request lambda as its 30 second limit.
        val timeoutDuration = TypeArguments.durationOf(30, TimeScale.SECONDS)

        val networkState = client.networkMonitor.currentState()
        val result: RequestResult = if (networkState is ConnectedState.Connected) {
            RequestError(
                "device_not_connected",
                "The device is not connected to the internet."
            )
        } else {
            val mfaManager = client.mfaManager?.value
            if (mfaManager == null) {
                val errorMessage = "MFA manager is not initialized. This should never happen."
                client.logError("MFA manager not available for $id request")
                RequestError(
                    "mfa_manager_not_available",
                    errorMessage
                )
            } else {
                mfaManager.runRequest(
                    IframeRequestLambda(request, client, timeoutDuration, null, 1),
                    IframeRequestLambdaRef(client, 1),
                    RequestCallbacks.connect
                )
            }
        }

        return when (result) {
            is RequestError -> {
                // Only this error code starts recovery, and only when allowed. recoverWallet
                // reconnects with allowRecovery false, so recover and connect can't loop.
                if (result.errorCode == "wallet_not_on_device" && allowRecovery) {
                    logger.debug("Wallet needs recovery. Attempting to recover.")
                    return recoverWallet(token, wallet)
                }
                logger.error("Error connecting wallet: ${result.errorMessage}")
                return Result.failure(WalletError(result.errorMessage))
            }

            is RequestSuccess -> {
                logger.debug("Wallet '${wallet.id()}' connected!")
                // Assumes a connect success carries an Element payload. Any other type throws
                // here.
                val publicKey = (result.value as Element).payload.publicKey
                // Store the connected state for this wallet
                val flow = walletConnections.getOrPut(wallet.id()) {
                    w52(WalletConnection.Disconnected)
                }
                flow.g(null, WalletConnection.Connected(publicKey))

                Result.success(publicKey)
            }
        }
    }

    fun getCurrentUser(): Result<PasskeyInfo> {
        // Any state other than SignInState counts as not signed in.
        val userState = userSession.auth.state.e()
        return when (userState) {
            is SignInState -> Result.success(userState.account)
            else -> Result.failure(WalletError("User is not authenticated.", false))
        }
    }

    suspend fun recoverWallet(token: String, wallet: ImportedWallet): Result<String> {
        val walletInfo = TypeArguments.walletInfo(wallet, wallet)
        val recovery = walletInfo.recovery
        val recoverParams = RequestVariant8(token, recovery.method, recovery.data)
        val request = IframeRequest(
            UUID.randomUUID().toString().lowercase(),
            RequestKind.Recover,
            recoverParams
        )
        val id = RequestKind.Recover

        client.log("Attempting to recover wallet")
        val timeoutDuration = TypeArguments.durationOf(30, TimeScale.SECONDS)

        val networkState = client.networkMonitor.currentState()
        val result: RequestResult = if (networkState is ConnectedState.Connected) {
            RequestError(
                "device_not_connected",
                "The device is not connected to the internet."
            )
        } else {
            val mfaManager = client.mfaManager?.value
            if (mfaManager == null) {
                val errorMessage = "MFA manager is not initialized. This should never happen."
                client.logError("MFA manager not available for $id request")
                RequestError(
                    "mfa_manager_not_available",
                    errorMessage
                )
            } else {
                mfaManager.runRequest(
                    IframeRequestLambda(request, client, timeoutDuration, null, 8),
                    IframeRequestLambdaRef(client, 8),
                    RequestCallbacks.recover
                )
            }
        }

        return when (result) {
            is RequestError -> {
                logger.error("Error recovering wallet: ${result.errorMessage}")
                Result.failure(WalletError(result.errorMessage))
            }

            is RequestSuccess -> {
                logger.debug("Successfully recovered wallet. Attempting to connect wallet now.")
                // Connect the wallet after recovery
                requestWalletConnection(token, wallet, false)
            }
        }
    }

    /**
     * Returns false, never null, when the user isn't signed in.
     */
    fun hasEmbeddedWallet(): Boolean? {
        val userState = userSession.auth.state.e()
        return if (userState is SignInState) {
            TypeArguments.embeddedWallet(userState.account.details.accounts) != null
        } else {
            false
        }
    }
}
