/*
 * Gives each install one stable random id. The first call makes a UUID and stores it in a
 * Preferences DataStore, later calls read the stored value back, and clear removes it so the next
 * call makes a new one.
 */
package unnamed

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first

/**
 * The client analytics id that every API request carries: made once at random, kept until cleared.
 */
class CaIdSource(val storage: RealClientAnalyticsIdDataStore) {
    suspend fun caId(): String = storage.get() ?: UUID.randomUUID().toString().also { storage.set(it) }
}

/**
 * Keeps the client analytics id in its DataStore.
 */
class RealClientAnalyticsIdDataStore(private val holder: ClientAnalyticsIdDataStoreHolder) {
    val context: CoroutineContext = Dispatchers.IO
    private val key = stringPreferencesKey("client_analytics_id")

    /**
     * first() reads one snapshot of the preferences rather than observing later changes.
     */
    suspend fun get(): String? = holder.dataStore.data.first()[key]

    suspend fun set(id: String) {
        holder.dataStore.edit { it[key] = id }
    }

    suspend fun clear() {
        holder.dataStore.edit { it.remove(key) }
    }
}
