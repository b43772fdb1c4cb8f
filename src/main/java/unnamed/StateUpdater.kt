package unnamed

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

open class StateUpdater(
  private val environment: AuthSessionDataStore,
) {

  private val stateCell =
    MutableStateFlow<SignInState>(InitialState)
  val authState: StateFlow<SignInState> =
    stateCell.asStateFlow()
  val stateStore: StateUpdater get() = this
  val tokenStorage: AuthSessionDataStore get() = environment

    suspend fun updateAuthState(state: SignInState) = updateState(state)

    suspend fun updateState(state: SignInState) {
        // Side work starts before the new state is stored.
        when (state) {
            InitialState, Unverified -> {}
            is SignedIn -> {
                val session = state.session
                withContext(environment.context) {
                    @Suppress("UNCHECKED_CAST")
                    environment.preferences.dataStore.edit(FlowBuilderLambda(environment, session, null, 1) as suspend (MutablePreferences) -> Unit)
                }
            }
            Unauthenticated -> {
                withContext(environment.context) { environment.preferences.dataStore.edit { it.remove(environment.key) } }
            }
        }
        // Replace the stored state
        stateCell.value = state
    }
}

/** StateUpdater under the name the object graph builds it by; every instance is one. */
class AuthStateRepository(environment: AuthSessionDataStore) : StateUpdater(environment)
