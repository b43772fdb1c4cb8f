package unnamed

/** Throws the standard exceptions for broken preconditions and impossible states. */
object Failures {
    @JvmStatic
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)

    /** A branch the compiled code marks as unreachable. */
    @JvmStatic
    fun unexpected(): Nothing = throw IllegalStateException("unreachable code was reached")
}
