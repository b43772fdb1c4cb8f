/*
 * Connects the signed-in user's embedded wallet through the manager, either once for the current
 * auth state when id is 0, or for each state the flow emits otherwise.
 */
package unnamed

internal class SessionSyncCoroutine(
    private val manager: WalletConnectionManager,
    val id: Int,
) {
    /**
     * For a non-zero id this suspends for as long as collection runs.
     */
    suspend fun run() {
        if (id == 0) {
            val state = manager.stateUpdater.authState.value
            if (state is SignedIn) {
                val stateData = state.session
                val wallet = WalletUtils.embeddedWallet(stateData.user.linkedAccounts)
                // The sync is skipped when the user has no embedded wallet.
                if (wallet != null) {
                    manager.connectWalletForUser(stateData, wallet)
                }
            }
        } else {
            // Each sign-in connects the signed-in user's embedded wallet.
            manager.stateUpdater.authState.collect { state ->
                if (state is SignedIn) {
                    val wallet = WalletUtils.embeddedWallet(state.session.user.linkedAccounts)
                    // Unlike the one-shot branch, the collecting branch connects only wallets
                    // whose type is OnDevice.
                    if (wallet != null && WalletUtils.walletType(wallet) == WalletType.OnDevice) {
                        manager.connectWalletForUser(state.session, wallet)
                    }
                }
            }
        }
    }
}
