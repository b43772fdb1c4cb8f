/*
 * A closed set of states: Loading carries only Unit, and Authenticated carries the user.
 */
package unnamed

/**
 * The auth state the app sees: not yet known, signed in but unconfirmed, signed in, signed out.
 */
sealed class AuthState {
    object Idle : AuthState()

    data class Loading(val pending: Unit) : AuthState()

    data class Authenticated(val user: EmbeddedWalletUser) : AuthState()

    object Error : AuthState()
}
