/*
 * Suspending body that asks its owner, cast to CustomTokenProvider, for a token and returns it. An
 * owner of any other type fails the cast.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * A body that runs in another context on its owner's behalf: kind 2 asks Dart, through the
 * owning CustomTokenProvider, for a custom access token.
 */
class BackgroundJob(
    private val owner: Any,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = (owner as CustomTokenProvider).requestToken()
}
