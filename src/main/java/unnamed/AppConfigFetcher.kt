/*
 * Fetches the app configuration over HTTP and keeps the first successful result in memory.
 * Construction starts a background fetch, and each fetchConfig call holds the mutex, so concurrent
 * callers wait and then reuse the cached value. Each request outcome, whether not ready, an HTTP
 * error or a decode failure, becomes an ApiOutcome and then a Result.
 */
package unnamed

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.resources.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException

internal class AppConfigFetcher(
    private val logger: Logger,
    private val apiClient: AuthHeaderInjector,
    private val appKey: String?,
) {
    private val lock = Mutex()

    private var cachedConfig: AppConfig? = null

    init {
        // The scope is not stored, so nothing here cancels this warm-up fetch; its result only
        // becomes visible through the cache.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { fetchConfig() }
    }

    suspend fun fetchConfig(): Result<AppConfig> {
        return lock.withLock {
            // Returning inside withLock means a cached config skips the network entirely.
            cachedConfig?.let { return@withLock Result.success(it) }

            val url = AppConfigResource(appKey)

            // A NotReady session skips the request; since that outcome is not cached, a later call
            // tries again.
            val outcome = if (apiClient.sessionProvider.currentState() is SessionState.NotReady) {
                ApiOutcome.NotReady
            } else {
                val httpClient = apiClient.httpHolder.client
                try {
                    val response = httpClient.get(url) {
                        apiClient.applyAuthHeaders(this, NoAuth)
                    }

                    runCatching { response.body<AppConfig>() }.fold(
                        onSuccess = { ApiOutcome.Success(it) },
                        onFailure = {
                            ApiOutcome.DecodeError(
                                "The was an issue decoding the network response.", it
                            )
                        },
                    )
                } catch (exception: ResponseException) {
                    // The error body is read as an AuthPayload when possible; if that fails, the
                    // payload is null and the description falls back to a generic message.
                    val authPayload = runCatching {
                        exception.response.body<AuthPayload?>()
                    }.getOrNull()
                    ApiOutcome.ErrorResult(
                        status = exception.response.status.value,
                        rawError = authPayload,
                        exception = exception,
                        description = authPayload?.message ?: "Something went wrong",
                    )
                } catch (exception: SerializationException) {
                    ApiOutcome.SerializationError(
                        "Something went wrong while serializing the response", exception
                    )
                } catch (exception: Exception) {
                    ApiOutcome.DecodeError("Something went wrong", exception)
                }
            }

            // Only a success is cached; any failure leaves cachedConfig null, so the next call
            // sends a new request.
            val result = outcome.first()
            if (result.isSuccess) {
                val config = result.getOrThrow()
                logger.log("Fetched app configuration: $config}")
                cachedConfig = config
            }
            return@withLock result
        }
    }
}
