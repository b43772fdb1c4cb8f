package unnamed

/**
 * The SDK's auth state as StateUpdater keeps it. Only [InitialState] is undetermined: the start
 * has not yet restored or ruled out a stored session.
 */
sealed class SignInState {
    fun isDetermined(): Boolean = this !is InitialState
}

object InitialState : SignInState()

/** Stored tokens exist but the backend has not confirmed them yet (offline start). */
object Unverified : SignInState()

data class SignedIn(val session: AuthSession) : SignInState()

object Unauthenticated : SignInState()
