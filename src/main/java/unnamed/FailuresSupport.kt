package unnamed

/** A branch the compiled code marks as unreachable (FilePickerCoroutine body 1). */
fun Failures.unexpected(): Nothing = throw IllegalStateException("unreachable code was reached")
