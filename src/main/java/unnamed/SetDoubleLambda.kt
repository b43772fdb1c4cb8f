/*
 * Writes one Double preference into the DataStore reached through the plugin's context:
 * invokeSuspend builds a double key from the key string, runs an edit that stores the value under
 * it, and returns Unit.
 */
package unnamed

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin
import io.flutter.plugins.sharedpreferences.sharedPreferencesDataStore

class SetDoubleLambda(
    private val key: String,
    private val plugin: SharedPreferencesPlugin,
    private val value: Double,
) {
    suspend fun invokeSuspend(): Any? {
        // Keyed by [key], so each key keeps its own stored value.
        val preferenceKey = doublePreferencesKey(key)
        val context = plugin.context
        val store = context.sharedPreferencesDataStore
        val saveBlock: suspend (MutablePreferences) -> Unit = { it[preferenceKey] = value }
        // edit suspends until the change is written, so the method returns only after the value is
        // saved.
        store.edit(saveBlock)
        return Unit
    }
}
