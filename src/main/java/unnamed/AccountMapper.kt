/*
 * Turns auth states and users into the plain maps the channel sends to Dart, nesting the user map
 * under user for an authenticated state. Statuses are renamed rather than copied: Idle becomes
 * notReady, Loading becomes authenticatedUnverified, and Error becomes unauthenticated. Linked
 * accounts and MFA methods go through their own toMap extensions.
 */
package unnamed

/**
 * Converts SDK objects to the maps, lists and scalars the channel carries to Dart.
 */
object AccountMapper {
    fun toMap(state: AuthState): Map<String, Any?> =
        when (state) {
            AuthState.Idle -> mapOf("status" to "notReady")
            is AuthState.Loading -> mapOf("status" to "authenticatedUnverified")
            is AuthState.Authenticated -> mapOf("status" to "authenticated", "user" to toMap(state.user))
            AuthState.Error -> mapOf("status" to "unauthenticated")
        }

    fun toMap(user: EmbeddedWalletUser): Map<String, Any?> =
        mapOf(
            "id" to user.userId,
            "linkedAccounts" to user.linkedAccountList.map { it.toMap() },
            "mfaMethods" to user.mfaMethods.map { it.toMap() },
            "identityToken" to user.identityToken,
        )
}

fun EmbeddedWalletUser.toMap(): Map<String, Any?> = AccountMapper.toMap(this)

fun EmbeddedWalletUser.signInAs(): Map<String, Any?> = AccountMapper.toMap(this)
