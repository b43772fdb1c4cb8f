package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Replies to Dart. Tasks run on the IO dispatcher; the engine takes replies on the main thread.

typealias AuthResultHandler = h01
typealias NativeCallResult = h01

suspend fun h01.sendSuccess(result: Any?) = withContext(Dispatchers.Main) { success(result) }

suspend fun h01.sendError(code: String, message: String?, details: Any?) =
    withContext(Dispatchers.Main) { b(code, message, details) }

suspend fun h01.sendResponse(result: Any?) = sendSuccess(result)

@JvmName("replySuccess")
suspend fun sendSuccess(handler: h01, result: Any?) = handler.sendSuccess(result)

@JvmName("replyError")
suspend fun sendError(handler: h01, code: String, message: String?, details: Any?) = handler.sendError(code, message, details)

object EventSender {
    suspend fun sendSuccess(handler: h01, result: Any?) = handler.sendSuccess(result)

    suspend fun sendError(handler: h01, code: String, message: String?, details: Any?) = handler.sendError(code, message, details)
}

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

fun errorCodeOf(error: Throwable): String? = error.toCode()

fun rpcErrorCode(error: Throwable): String? = error.toCode()
