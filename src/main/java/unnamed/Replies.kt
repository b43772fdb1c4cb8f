/*
 * Each reply switches to the main thread before touching MethodResult; the top-level copies let
 * Java code send replies without extension syntax.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Replies to Dart. Tasks run on the IO dispatcher; the engine takes replies on the main thread.

suspend fun MethodResult.sendSuccess(result: Any?) = withContext(Dispatchers.Main) { success(result) }

suspend fun MethodResult.sendError(code: String, message: String?, details: Any?) =
    withContext(Dispatchers.Main) { error(code, message, details) }

/**
 * The JvmNames keep these apart from the extensions, which compile to static methods with the same
 * parameters and would clash.
 */
@JvmName("replySuccess")
suspend fun sendSuccess(handler: MethodResult, result: Any?) = handler.sendSuccess(result)

@JvmName("replyError")
suspend fun sendError(handler: MethodResult, code: String, message: String?, details: Any?) = handler.sendError(code, message, details)

/**
 * The error code a failure carries to Dart, or null when the caller's own code should be used:
 * the backend's code for a rejected request, NETWORK_UNAVAILABLE while offline.
 */
fun Throwable.toCode(): String? =
    when (this) {
        is ApiException -> errorResponse?.errorCode?.uppercase()
        is NetworkUnavailable -> "NETWORK_UNAVAILABLE"
        else -> null
    }
