/*
 * Default methods send each level to android.util.Log under the fixed tag "Auth", so an
 * implementation needs no overrides. log writes at info level.
 */
package unnamed

import android.util.Log

/**
 * The SDK's log, written to the Android log.
 */
interface Logger {
    fun verbose(message: String) {
        Log.v(TAG, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun log(message: String) = info(message)

    companion object {
        const val TAG = "Auth"
    }
}
