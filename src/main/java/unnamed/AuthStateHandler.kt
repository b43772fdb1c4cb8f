/*
 * Bridges the auth manager's state flow to a Dart event stream. Listening starts a collector in
 * the given scope, and cancelling stops it.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Streams the auth state to Dart while it listens: each state as AccountMapper's map, from the
 * moment the SDK is started.
 */
class AuthStateHandler(private val scope: CoroutineScope) : PluginChannel.StreamHandler {
    private var job: Job? = null

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun onListen(arguments: Any?, events: PluginChannel.EventSink) {
        // A repeated onListen cancels the earlier collector, so only one stream feeds the sink.
        job?.cancel()
        job =
            scope.launch {
                // Nothing is emitted until a started instance exists. flatMapLatest switches to a
                // newer instance's state flow, and sink calls are made on the main dispatcher.
                SdkHolder.started.filterNotNull().flatMapLatest { it.authManager.state }.collect { state ->
                    withContext(Dispatchers.Main) { events.success(AccountMapper.toMap(state)) }
                }
            }
    }

    override fun onCancel(arguments: Any?) {
        job?.cancel()
        job = null
    }
}
