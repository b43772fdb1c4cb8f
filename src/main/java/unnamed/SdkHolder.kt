/*
 * Keeps the started SDK in a state flow, so observers of started see when initialize sets it.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The one started SDK, which every task uses; null until Dart calls initialize.
 */
internal object SdkHolder {
    private val current = MutableStateFlow<AuthInitializer?>(null)

    val started: StateFlow<AuthInitializer?> = current.asStateFlow()

    /**
     * Reading before any set throws; each set replaces the instance, and each new instance is
     * emitted to started's collectors.
     */
    var instance: AuthInitializer
        get() = current.value ?: throw IllegalStateException("The SDK is not initialized: call initialize first.")
        set(value) {
            current.value = value
        }

    /** The Dart side's answer to MFA prompts, registered by the plugin at attach. */
    @Volatile
    var mfaPrompt: MfaRequiredListener? = null
}
