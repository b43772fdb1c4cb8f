/*
 * Persists a single MFA token in the SDK's preferences DataStore under one string key. provide
 * reads the current snapshot, store writes through an edit lambda, and clear and reset remove the
 * key. MfaTokenRepository adds only a constructor that pulls these dependencies from the app
 * component.
 */
package unnamed

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * Keeps the MFA token the backend issues once the user has verified a second factor; requests
 * that need MFA carry it until it is cleared (on logout, or when the factor is removed).
 */
open class RealMfaTokenRepository(
    private val preferences: SdkPreferences,
    @Suppress("UNUSED_PARAMETER") dependency: Lazy<*>?,
    @Suppress("UNUSED_PARAMETER") authManager: Lazy<*>?,
) {
    /**
     * This one key is shared by provide, store and clear. Renaming it strands any token already
     * saved under the old name.
     */
    val key: Preferences.Key<String> = stringPreferencesKey("mfa_token")

    /** The stored MFA token, or "" when there is none. */
    suspend fun provide(): String = preferences.dataStore.data.first()[key] ?: ""

    suspend fun store(token: String) {
        // The edit body is FlowBuilderLambda kind 3, carrying this repository and the token. It is
        // cast to the lambda type that edit expects.
        @Suppress("UNCHECKED_CAST")
        preferences.dataStore.edit(FlowBuilderLambda(this, token, null, 3) as suspend (MutablePreferences) -> Unit)
    }

    suspend fun clear() {
        // Removing an absent key leaves the preferences as they were, so clear can run when no
        // token was ever stored.
        preferences.dataStore.edit { it.remove(key) }
    }

    suspend fun reset() = clear()
}

/** The token repository under the name most of the object graph uses; every instance is one. */
class MfaTokenRepository(preferences: SdkPreferences, dependency: Lazy<*>?, authManager: Lazy<*>?) :
    RealMfaTokenRepository(preferences, dependency, authManager) {
    /** The start builds it straight from the component. */
    internal constructor(component: AppComponent) :
        this(component.getSdkPreferences(), component.getLazyDependency(), LazyProvider { component.getInternalAuthManager() })
}
