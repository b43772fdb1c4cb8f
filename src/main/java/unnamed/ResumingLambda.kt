package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs one of two captured suspend calls; [variant] selects which.
 */
class ResumingLambda(private val variant: Int, private val target: Any) : suspend () -> Any? {
    /**
     * Any variant other than 0 treats target as a CustomTokenProvider.
     */
    override suspend fun invoke(): Any? = when (variant) {
        0 -> (target as suspend () -> Any?).invoke()
        else -> withContext(Dispatchers.Main, BackgroundJob(target as CustomTokenProvider, null, 2))
    }
}
