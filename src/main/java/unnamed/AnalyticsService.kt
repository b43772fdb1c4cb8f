/*
 * Plain holders that group dependencies: the analytics service wraps its API, which keeps the
 * header-injecting client, the logger and the analytics id source, and two more pair a preference
 * store, or a context, with the logger.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * The SDK's usage events: the API they go to, with the client analytics id.
 */
internal class AnalyticsService(val api: AnalyticsApi)

internal class AnalyticsApi(val apiClient: AuthHeaderInjector, val logger: Logger, val caIdSource: CaIdSource)

/** The model cache's preference store. */
class ModelAdapter(val dataStore: DataStore<Preferences>)

/** The app's context for the JSON-RPC session, with the SDK's log. */
class RpcSession(val context: Context, val logger: Logger)
