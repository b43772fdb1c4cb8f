package unnamed

/**
 * An SDK failure reported to the caller with its message.
 */
open class PasskeyError(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** The device is offline, so no request was sent. */
object NetworkUnavailable : PasskeyError("Network unavailable: the request was not sent.")

class LogoutRequestedException(message: String) : PasskeyError(message)

class AccountTransferError(message: String) : PasskeyError(message)
