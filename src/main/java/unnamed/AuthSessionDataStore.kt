/*
 * Reads saved session tokens from a Preferences DataStore. The JSON string under one key is
 * decoded with a lenient Json codec into StoredTokens, and each change to the file makes
 * storedTokens emit again. File access belongs on the IO dispatcher held in context.
 */
package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * The SDK's persistent preferences: one DataStore file that holds the session tokens and the MFA
 * token under their own keys.
 */
class SdkPreferences(val dataStore: DataStore<Preferences>)

/**
 * Kind 17 holds the [codec] that stored values are written with; kind 18 is the SMS MFA API
 * client over [api] (its calls are in MfaApiClients.kt).
 */
class RequestBuilder(val kind: Int) {
    /**
     * ignoreUnknownKeys lets a stored JSON object with extra fields still decode instead of being
     * dropped as null.
     */
    val codec: Json = Json { ignoreUnknownKeys = true }

    internal var api: AuthHeaderInjector? = null
        private set

    /**
     * Only this constructor sets api; the public one-argument constructor leaves it null.
     */
    internal constructor(kind: Int, api: AuthHeaderInjector) : this(kind) {
        this.api = api
    }
}

/**
 * Keeps the session's tokens between starts: [storedTokens] reads them, StateUpdater writes them
 * on sign-in and removes them on sign-out.
 */
class AuthSessionDataStore(val preferences: SdkPreferences, val channelHandler: RequestBuilder) {
    val context: CoroutineContext = Dispatchers.IO
    /**
     * The whole StoredTokens object is one JSON string under this single key, not one key per
     * field.
     */
    val key: Preferences.Key<String> = stringPreferencesKey("session_tokens")

    /** The stored tokens, or null when none are stored or they do not decode. */
    val storedTokens: Flow<StoredTokens?> =
        preferences.dataStore.data.map { stored ->
            stored[key]?.let { runCatching { channelHandler.codec.decodeFromString(StoredTokens.serializer(), it) }.getOrNull() }
        }
}
