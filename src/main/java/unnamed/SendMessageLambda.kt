package unnamed

import kotlin.coroutines.Continuation

class SendMessageLambda(
    private val phone: String,
    private val pluginHolder: PluginHelper,
    private val delay: Double,
    continuation: Continuation<Any?>
) : Subtypable(2, continuation) {
    override suspend fun invokeSuspend(): Any? {
        // Keyed by phone number, so each number keeps its own stored delay value.
        val reCaptchaToken = StoreKey(phone)
        val context = pluginHolder.context
        val store = StoreProvider.storeOf(context)
        val saveBlock = SaveValueLambda(reCaptchaToken, delay, null)
        StoreEditor.edit(store, saveBlock)
        return Unit
    }
}
