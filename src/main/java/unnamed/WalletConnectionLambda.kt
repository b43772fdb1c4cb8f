/*
 * Runs one ConnectionManager task inside a coroutine: case 0 syncs, case 1 collects the store's
 * changes into a StateCollector, and any other index yields a read result.
 */
package unnamed

import kotlin.coroutines.Continuation

// Runs one of three coroutine bodies, selected by caseIndex
class WalletConnectionLambda(
    private val manager: ConnectionManager,
    continuation: Continuation<Any?>,
    private val caseIndex: Int
) : Subtypable(2, continuation) {
    override suspend fun invokeSuspend(): Any? {
        when (caseIndex) {
            0 -> {
                manager.sync()
                return Unit
            }
            1 -> {
                // Collection starts only after the startup task has finished.
                manager.startup.task.awaitResult()

                Builders.withBuffer(
                    manager.store().changes,
                    -1
                ).collect(StateCollector(1, manager))

                return Unit
            }
            else -> {
                val stateStore = manager.stateStore

                // An EmptyState snapshot is returned as it is, and prepare and read are skipped.
                if (stateStore.snapshot() is EmptyState) {
                    return stateStore.snapshot()
                }

                try {
                    // A throw from prepare is returned as a ReadError value instead of escaping
                    // the coroutine.
                    manager.prepare()
                } catch (error: Throwable) {
                    return ReadError(error, -1)
                }

                return manager.read(false) as ReadResult
            }
        }
    }
}
