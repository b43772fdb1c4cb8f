/*
 * Converts each value it receives and forwards the result to next, with mode choosing the
 * conversion.
 */
package unnamed

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StepRunner(
    private val next: FlowCollector<Any?>,
    private val dataStore: AuthSessionDataStore,
    val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(obj: Any?) {
        when (mode) {
            // Mode 0 reads the value stored under dataStore.key from a Preferences snapshot, and
            // any other mode treats the value as a nullable JSON string.
            0 -> {
                val decoded = (obj as Preferences).get(
                    dataStore.key,
                )
                next.emit(decoded)
                return Unit
            }
        }
        var storedTokens: StoredTokens? = null
        val requestBody = obj as String?
        if (requestBody != null) {
            storedTokens = try {
                val json = dataStore.channelHandler.codec
                json.decodeFromString(StoredTokens.serializer(), requestBody)
            } catch (e: Exception) {
                null
            }
        }
        next.emit(storedTokens)
        return Unit
    }
}
