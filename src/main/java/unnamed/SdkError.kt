/*
 * Each failure subclasses SdkError, so callers catch one type; NetworkUnavailable is a single
 * shared instance with a fixed message.
 */
package unnamed

/**
 * An SDK failure reported to the caller with its message.
 */
open class SdkError(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** The device is offline, so no request was sent. */
object NetworkUnavailable : SdkError("Network unavailable: the request was not sent.")

class LogoutRequestedException(message: String) : SdkError(message)

class AccountTransferError(message: String) : SdkError(message)
