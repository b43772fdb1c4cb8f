package unnamed

import java.util.concurrent.ConcurrentLinkedQueue
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnection

// Stand-ins for non-public members of served libraries that PluginHost's library roles read.

/** Stands in for okhttp's RealConnectionPool, whose connection queue and cleanup queue are private. */
class SocketPool(taskRunner: TaskRunner) {
    /**
     * Unlike okhttp's RealConnectionPool, nothing here schedules cleanup or evicts idle
     * connections.
     */
    val connections = ConcurrentLinkedQueue<RealConnection>()
    val cleanupQueue: TaskQueue = taskRunner.newQueue()
}

/** Stands in for Tink's EngineFactory.Policy (private in the library): a JCE engine by algorithm name. */
interface EngineFactory {
    fun readSecret(keyName: String): Any?
}
