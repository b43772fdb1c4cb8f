package unnamed

private class SessionSyncCoroutine(
    private val manager: WalletConnectionManager,
    val id: Int,
) {
    suspend fun run() {
        // Id 0 syncs once from the current state. Any other id keeps collecting state changes.
        if (id == 0) {
            val state = manager.userSession.stateHolder.state.current()
            if (state is SignInRequestState) {
                val stateData = state.passkeyInfo
                val wallet = TypeParams.find(stateData.user.id)
                // The sync is skipped when no wallet matches the user id.
                if (wallet != null) {
                    manager.syncWallet(stateData, wallet)
                }
            }
        } else {
            val stateHolder = manager.userSession.stateHolder
            val collector = SessionStateCollector(manager, null, 11)
            JobUtils.collect(stateHolder, collector)
        }
    }
}
