/*
 * Holds the current sign-in state in a StateFlow that starts at InitialState, and mirrors
 * signed-in sessions into DataStore. updateState first writes or removes the stored session on the
 * storage's own context and only then publishes the new state. As a result, collectors of
 * authState see SignedIn or Unauthenticated only after the DataStore edit has finished.
 */
package unnamed

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

open class StateUpdater(
  val tokenStorage: AuthSessionDataStore,
) {

  private val stateCell =
    MutableStateFlow<SignInState>(InitialState)
  val authState: StateFlow<SignInState> =
    stateCell.asStateFlow()

    suspend fun updateAuthState(state: SignInState) = updateState(state)

    suspend fun updateState(state: SignInState) {
        when (state) {
            // These states leave storage untouched, and only the flow value changes.
            InitialState, Unverified -> {}
            is SignedIn -> {
                val session = state.session
                withContext(tokenStorage.context) {
                    @Suppress("UNCHECKED_CAST")
                    tokenStorage.preferences.dataStore.edit(FlowBuilderLambda(tokenStorage, session, null, 1) as suspend (MutablePreferences) -> Unit)
                }
            }
            Unauthenticated -> {
                // Signing out deletes only the entry under tokenStorage.key and leaves other
                // preferences in place.
                withContext(tokenStorage.context) { tokenStorage.preferences.dataStore.edit { it.remove(tokenStorage.key) } }
            }
        }
        // Replace the stored state
        stateCell.value = state
    }
}

/** StateUpdater under the name the object graph builds it by; every instance is one. */
class AuthStateRepository(tokenStorage: AuthSessionDataStore) : StateUpdater(tokenStorage)
