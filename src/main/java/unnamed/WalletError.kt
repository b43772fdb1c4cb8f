package unnamed

/**
 * A wallet operation that failed; [shouldRetry] tells the caller whether trying again may help.
 */
class WalletError(
    override val message: String,
    val shouldRetry: Boolean = false,
) : Exception(message)
