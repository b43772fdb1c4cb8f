package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * The main-thread dispatcher under the name the token request reads it by: Dart is asked on the
 * main thread.
 */
object yy0 {
    @JvmField
    val a: MainCoroutineDispatcher = Dispatchers.Main
}
