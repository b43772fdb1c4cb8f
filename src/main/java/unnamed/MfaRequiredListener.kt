/*
 * Defines the contract the SDK uses to hand an MFA challenge to the app, and the exception raised
 * when the challenge ends unverified.
 */
package unnamed

import kotlin.time.Duration

/**
 * The app's side of an MFA challenge: told when a request needs the user to verify, and how long
 * the SDK waits for that verification.
 */
interface MfaRequiredListener {
    suspend fun onMfaRequired(user: EmbeddedWalletUser)

    val timeout: Duration
}

/** The user did not verify in time, or the verification failed. */
class MfaVerificationException(message: String?) : SdkError(message)
