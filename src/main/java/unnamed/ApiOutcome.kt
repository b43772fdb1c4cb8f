/*
 * Models an API call's result as a success or one of several failures, and converts it into a
 * Kotlin Result for callers. ErrorResult carries the status and the decoded error body into an
 * ApiException. Decode and serialization failures become an SdkError with their description, and
 * NotReady becomes NetworkUnavailable.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The outcome of one API request. [NotReady] means the request was not sent (offline).
 */
sealed class ApiOutcome<out T> {
    data class Success<out T>(val data: T) : ApiOutcome<T>()

    sealed class Failure : ApiOutcome<Nothing>()

    data class ErrorResult(
        val status: Int,
        val rawError: AuthPayload?,
        val exception: Throwable,
        val description: String,
    ) : Failure()

    data class DecodeError(val description: String, val exception: Throwable) : Failure()

    data class SerializationError(val description: String, val exception: Throwable) : Failure()

    object NotReady : Failure()

    fun first(): Result<T> = OutcomeMapper.toResult(this)
}

object OutcomeMapper {
    fun <T> toResult(outcome: ApiOutcome<T>): Result<T> =
        when (outcome) {
            is ApiOutcome.Success -> Result.success(outcome.data)
            is ApiOutcome.ErrorResult ->
                Result.failure(ApiException(outcome.status, outcome.rawError, outcome.description, outcome.exception))
            is ApiOutcome.DecodeError -> Result.failure(SdkError(outcome.description, outcome.exception))
            is ApiOutcome.SerializationError -> Result.failure(SdkError(outcome.description, outcome.exception))
            ApiOutcome.NotReady -> Result.failure(NetworkUnavailable)
        }
}

/**
 * The error body the backend sends with a failed request.
 */
@Serializable
data class AuthPayload(
    @SerialName("error") val message: String? = null,
    @SerialName("code") val errorCode: String? = null,
    val data: ErrorData? = null,
)

/**
 * Both fields default to null, so an error body that carries only some of them still decodes.
 */
@Serializable
data class ErrorData(val action: String? = null, val details: String? = null)

/** A request the backend answered with an error status. */
class ApiException(
    val code: Int,
    val errorResponse: AuthPayload?,
    message: String,
    cause: Throwable?,
) : Exception(message, cause)
