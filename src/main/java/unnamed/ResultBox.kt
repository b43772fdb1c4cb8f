@file:JvmName("ResultBox")

package unnamed

/**
 * Boxes the raw value that a suspend function returning a Result hands back (a value or a
 * failure) into a Result object, as Java continuations cannot call Result.box-impl.
 */
@JvmName("box")
fun boxResult(result: Result<Any?>): Any = result
