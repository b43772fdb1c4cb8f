// Stand-ins for Google Play services' sign-in options (com.google.android.gms.signin.SignInOptions
// and the client settings' fault helper): Play services is served only by Google. Called members
// only, under the names the ClientSettings role of WalletMigrationHelper (kind 2) uses.
package unnamed

/** SignInOptions: the settings a client signs in with; [DEFAULT] when the caller gives none. */
class SignInSettings private constructor() {
    companion object {
        @JvmField val DEFAULT = SignInSettings()
    }
}

/** Reports an optional API setting that has no scopes object. */
object Faults {
    @JvmStatic
    fun raise(): Nothing = throw NullPointerException("optional API settings without scopes")
}
