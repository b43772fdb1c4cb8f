/*
 * Runs one sync pass: stores the client's acquired value in a holder, passes a shared context to
 * each queued handler, sets the flag under the mutex, and returns the value, its hash and the
 * executor's current count.
 */
package unnamed

internal class AccountSyncCoroutine(
    private val client: AccountClient,
    private val request: InitDataStore,
) {
    suspend operator fun invoke(): SuccessResult {
        val mutex = ReadyMutex()
        val flag = SyncFlag()
        val holder = AuthHolder()

        holder.value = client.acquire(true).value

        val context = SyncContext(mutex, flag, holder, client)

        val handlers = request.continuation
        handlers?.forEach { handler ->
            handler.invoke(context)
        }
        // Cleared so that a later call runs no handler a second time.
        request.continuation = null

        mutex.await()
        try {
            flag.done = true
        } finally {
            mutex.release(null)
        }

        val value = holder.value
        val hash = value?.hashCode() ?: 0

        val intValue = client.serializedExecutor().currentCount()
        val earlyResult: SuccessResult = SuccessResult(value, hash, intValue)

        return earlyResult
    }
}
