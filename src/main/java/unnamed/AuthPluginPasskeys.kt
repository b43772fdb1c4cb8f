/*
 * Passkey creation and assertion for an AuthPlugin built with a context. The private context field
 * is read by reflection and handed to PasskeyClient, whose Result is returned unchanged.
 */
package unnamed

import android.content.Context

// AuthPlugin built on a context is the platform passkey client (PasskeyClient does the work).

/** The context AuthPlugin was built on (the passkey client's); AuthPlugin keeps it private. */
private val AuthPlugin.context: Context
    get() =
        AuthPlugin::class.java.getDeclaredField("context").let {
            // The field is private, so access checks must be lifted before get. A null field
            // becomes an SdkError, which the callers' runCatching turns into a failed Result
            // without ever reaching PasskeyClient.
            it.isAccessible = true
            it.get(this) as Context? ?: throw SdkError("This plug was not built on a context, so it has no passkey client.")
        }

/** Makes a new passkey for the WebAuthn creation options [requestJson]. */
suspend fun AuthPlugin.createPasskey(requestJson: String): Result<String> =
    runCatching { context }.fold({ PasskeyClient.create(it, requestJson) }, { Result.failure(it) })

/** Has a passkey sign the WebAuthn request options [requestJson]. */
suspend fun AuthPlugin.fetchPasskey(requestJson: String): Result<String> =
    runCatching { context }.fold({ PasskeyClient.get(it, requestJson) }, { Result.failure(it) })
