/*
 * Handles mouse-cursor channel calls: it passes activateSystemCursor's kind string to the owner's
 * MouseCursorHandler and answers true once the cursor is set. Only kind 10 can be constructed.
 * Other method names are received and ignored without any reply.
 */
package unnamed

/**
 * The engine's channel handlers by kind, each over the [PluginHost] that owns the channel. Kind 10
 * parses "flutter/mousecursor" calls for the mouse-cursor channel: "activateSystemCursor" hands its
 * "kind" argument to the cursor handler the channel holds (none set: the call is left unanswered).
 */
class HandlerAdapter(private val kind: Int, private val owner: PluginHost) : ChannelCallHandler {
    init {
        require(kind == 10) { "No channel handler of kind $kind" }
    }

    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val handler = owner.delegate as MouseCursorHandler? ?: return
        // The outer catch covers a missing or wrong-typed argument, because the casts throw before
        // the handler runs; such a call gets an "Unhandled error" reply.
        try {
            when (call.method) {
                "activateSystemCursor" -> {
                    val arguments = call.arguments as Map<*, *>
                    val cursor = arguments["kind"] as String
                    try {
                        handler.activateSystemCursor(cursor)
                    } catch (e: Exception) {
                        result.error("error", "Error when setting cursors: " + e.message, null)
                        return
                    }
                    result.success(true)
                }
                else -> Unit
            }
        } catch (e: Exception) {
            result.error("error", "Unhandled error: " + e.message, null)
        }
    }
}
