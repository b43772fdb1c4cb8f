package unnamed

import java.util.concurrent.atomic.AtomicInteger

class SerializedExecutor(
    name: String,
) {
    val mutex = ReadyMutex()
    val counter = PlatformChannelHandler(2)
    val runner = TaskRunner(2, TaskRunnerBlock(2, null))

    val currentCount: Int?
        get() {
            // The cast throws if state is not an AtomicInteger.
            val count = counter.state as AtomicInteger
            return count.get()
        }
    
    suspend fun <T> withLock(
        action: suspend () -> T,
    ): T {
        // The unlock is in finally, so the mutex is released even when action throws.
        mutex.lock()
        try {
            return action()
        } finally {
            mutex.unlock(null)
        }
    }

    suspend fun <T> runIfUnlocked(
        block: suspend (Boolean) -> T,
    ): T {
        // The block runs either way; its Boolean says whether this call holds the lock.
        val unlocked = mutex.tryLock()
        try {
            return block(unlocked)
        } finally {
            // only release the lock if this call acquired it
            if (unlocked) mutex.unlock(null)
        }
    }
}
