package unnamed

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin
import io.flutter.plugins.sharedpreferences.sharedPreferencesDataStore

class SendMessageLambda(
    private val phone: String,
    private val pluginHolder: SharedPreferencesPlugin,
    private val delay: Double,
) {
    suspend fun invokeSuspend(): Any? {
        // Keyed by phone number, so each number keeps its own stored delay value.
        val reCaptchaToken = doublePreferencesKey(phone)
        val context = pluginHolder.context
        val store = context.sharedPreferencesDataStore
        val saveBlock: suspend (MutablePreferences) -> Unit = { it[reCaptchaToken] = delay }
        store.edit(saveBlock)
        return Unit
    }
}
