package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex

class SerializedExecutor(
    name: String,
) {
    val mutex = Mutex()
    val counter = AtomicInteger()
    // A single process has no other writers, so no update is ever announced.
    val runner = flow<Unit> {}

    val currentCount: Int?
        get() {
            val count = counter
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
