package unnamed

import java.util.ArrayList
import kotlin.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Handles MFA challenges for operations that can be interrupted by user verification. */
open class MfaVerifier(
    var mfaListener: MfaRequiredListener?,
    private val logger: Logger,
    private val authManager: LazyProvider,
    private val tokenRepository: LazyProvider,
) {
    private val pendingRequests = ArrayList<CompletableDeferred<Result<Unit>>>()

    /**
     * Run an operation with automatic MFA handling.
     */
    suspend fun runWithMfa(
        request: suspend (String) -> Any?,
        verifyNeeded: (Any?) -> Boolean,
        verify: (Throwable) -> Any?,
    ): Any? {
        // provide() is called again for the retry, so each attempt gets its own value from it.
        val result: Any? = request((tokenRepository.value as MfaTokenRepository).provide())

        if (!verifyNeeded(result)) {
            return result
        }

        // Without a challenge handler, the result that needed verification is returned unverified.
        val listener = mfaListener ?: return result

        val user = (authManager.value as InternalAuthManager).user

        logger.debug("MFA verification required for operation")

        logger.info("Triggering MFA listener for user: ${user.userId}")

        // onMfaRequired runs on Dispatchers.Main, and this coroutine suspends until it returns.
        withContext(Dispatchers.Main) {
            listener.onMfaRequired(user)
        }

        val mfaResult = verifyWithTimeout(listener.timeout)

        val error = mfaResult.exceptionOrNull()
        if (error != null) {
            logger.debug("MFA verification failed: ${error.message}")
            // A failed or timed-out verification goes to verify, and the operation is not retried.
            return verify(error)
        }

        logger.debug("MFA verification completed - retrying operation")
        // Re-run the operation after successful verification
        return request((tokenRepository.value as MfaTokenRepository).provide())
    }

    /**
     * Dart's answer to the prompt: every waiting request resumes, failing with [error] when given.
     */
    fun complete(error: Throwable?) {
        val result = if (error == null) Result.success(Unit) else Result.failure(error)
        val waiting = synchronized(pendingRequests) { pendingRequests.toList().also { pendingRequests.clear() } }
        waiting.forEach { it.complete(result) }
    }

    /**
     * Wait for MFA verification with timeout.
     */
    suspend fun verifyWithTimeout(timeout: Duration): Result<Unit> =
        withTimeoutOrNull(timeout) {
            // Each wait registers its own deferred, and completing it elsewhere with a Result
            // resumes this call.
            val pending = CompletableDeferred<Result<Unit>>()
            synchronized(pendingRequests) { pendingRequests.add(pending) }
            try {
                pending.await()
            } finally {
                // A wait that timed out leaves the list too.
                synchronized(pendingRequests) { pendingRequests.remove(pending) }
            }
        } ?: run {
            logger.warn("MFA verification timed out after $timeout")

            Result.failure(MfaVerificationException("MFA verification timed out. Please try again."))
        }
}

/** MfaVerifier under the other names the object graph casts it to; every instance is the last. */
open class RealMfaManager(mfaListener: MfaRequiredListener?, logger: Logger, authManager: LazyProvider, tokenRepository: LazyProvider) :
    MfaVerifier(mfaListener, logger, authManager, tokenRepository)

class CallbackQueue(mfaListener: MfaRequiredListener?, logger: Logger, authManager: LazyProvider, tokenRepository: LazyProvider) :
    RealMfaManager(mfaListener, logger, authManager, tokenRepository)
