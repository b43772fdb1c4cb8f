/*
 * Exposes sign-in status as an AuthState flow and passes session work on to InternalAuthManager.
 * Each SignInState the store emits is mapped by toAuthState into state. The getters read either
 * that flow or the store's current value. clearSession wipes stored data, signer keys, the
 * repository session and the MFA token, in that order. logout and currentUser only forward to
 * clearSession and getCurrentUser.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext

class AuthSessionManager(
    private val store: StateUpdater,
    val repository: InternalAuthManager,
    private val caIdSource: CaIdSource,
    val logger: Logger,
    private val mfaTokenRepository: RealMfaTokenRepository,
    email: AuthApi?,
    sms: AuthApi?,
    customAuth: AuthPlugin?,
    evmSigner: SignInMessageFactory?,
    solanaSigner: SignInMessageFactory?,
    oauth: OAuthFlow?,
    passkey: PasskeyModule?,
    private val signerKeyStore: SignerKeyStore
) {

    // Hot StateFlow that always has the latest value
    val state: StateFlow<AuthState> = store.authState
        .map { toAuthState(it) }
        .stateIn(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
            started = SharingStarted.Eagerly,
            initialValue = AuthState.Idle
        )

    // ============================================================================
    // ACTIONS
    // ============================================================================

    suspend fun <T> sendAction(
        action: suspend (String) -> Result<T>
    ): Result<T> {
        // Hands the action straight to runWithFreshSession, which supplies the String argument. No
        // handling is added here.
        return repository.runWithFreshSession(action)
    }

    suspend fun refreshState(): AuthState {
        // The restore must finish first, so the value read below reflects any stored session.
        repository.restoreAuthState()
        // Maps the store's current value directly rather than reading state. The result then does
        // not depend on the state collector having run yet.
        return toAuthState(store.authState.value)
    }

    suspend fun clearSession() {
        // Clear everything
        val storage = caIdSource.storage
        // storage.clear runs on the context the storage itself names, whatever dispatcher the
        // caller is on.
        withContext(storage.context) {
            storage.clear()
        }
        // Order after storage: signer key store, repository logout, then the MFA token reset.
        signerKeyStore.clear()
        repository.logout()
        mfaTokenRepository.reset()
    }

    suspend fun refreshSession(): Any? {
        return repository.refreshSession()
    }

    // ============================================================================
    // GETTERS
    // ============================================================================

    fun getCurrentUser(): EmbeddedWalletUser? {
        // Checks the raw store value, not state. A user is returned only while the store itself
        // reports SignedIn, and it comes from the repository.
        return when (store.authState.value) {
            is SignedIn -> repository.user
            else -> null
        }
    }

    /**
     * Unlike getCurrentUser, this reads the mapped flow. The flow holds Idle until its collector
     * has mapped the first store value.
     */
    fun getAuthState(): AuthState = state.value

    /** The current session, refreshed when expired; SessionLoaded, or the failure. */
    suspend fun loadSession(): Any? =
        repository.refreshCurrentSession().fold(onSuccess = { SessionLoaded(it) }, onFailure = { it })

    /** Restores the stored session once the network is back. */
    suspend fun onNetworkRestored() = repository.restoreAuthState()

    /** Reads the stored MFA token, so the first request that needs it finds the store loaded. */
    suspend fun fetchMfaToken(): String = mfaTokenRepository.provide()

    fun currentUser(): EmbeddedWalletUser? = getCurrentUser()

    /**
     * Same steps and order as clearSession.
     */
    suspend fun logout() = clearSession()

    // ============================================================================
    // HELPER: Convert SDK state to Auth state
    // ============================================================================
    private fun toAuthState(state: SignInState): AuthState {
        // Each sign-in state maps to exactly one AuthState: InitialState to Idle, Unverified to
        // Loading, SignedIn to Authenticated, and Unauthenticated to Error.
        return when (state) {
            InitialState ->
                AuthState.Idle

            Unverified ->
                AuthState.Loading(Unit)

            is SignedIn -> {
                val user = repository.user
                // The user comes from the repository, not from the SignedIn value, and is asserted
                // non-null.
                AuthState.Authenticated(user!!)
            }

            Unauthenticated ->
                AuthState.Error
        }
    }

}
