/*
 * Bridges MFA prompts between the SDK and the Dart side of the plugin.
 */
package unnamed

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Carries MFA challenges to Dart and Dart's answer back: a request that needs the user to verify
 * calls Dart's `onMfaRequired` {user}; once the user has verified (or given up), Dart calls
 * `resolveMfa` {error?} and the waiting request retries (or fails with that error).
 */
class MfaPromptRouter(
    private val scope: CoroutineScope,
    private val channel: PluginChannel,
) : MethodRouterBase(listOf("resolveMfa")), MfaRequiredListener {

    init {
        // Building a router registers it as SdkHolder.mfaPrompt, so a later instance replaces an
        // earlier one.
        SdkHolder.mfaPrompt = this
    }

    /**
     * Five minutes: a prompt left unanswered longer than that is no longer waited for.
     */
    override val timeout: Duration = 5.minutes

    override suspend fun onMfaRequired(user: EmbeddedWalletUser) {
        channel.invokeMethod("onMfaRequired", mapOf("user" to AccountMapper.toMap(user)), null)
    }

    override fun invoke(call: MethodCall, handler: MethodResult) {
        // A missing error argument reads as null and is passed to MfaActionTask case 2 with the
        // handler. The task runs in scope, so invoke returns before it finishes.
        val error = call.argument("error") as String?
        scope.launch { MfaActionTask(2, error, handler).invoke(this) }
    }
}
