/*
 * Bridges the callback-based platform credential service into suspend calls returning Result. Both
 * create and get pack the request JSON and its subtype into a Bundle, send it under the public-key
 * credential type, suspend until the service's receiver fires, and read the response JSON from the
 * returned bundle under a key that depends on the direction. Any failure, whether no service, a
 * platform error or a missing JSON, becomes Result.failure as an SdkError.
 */
package unnamed

import android.content.Context
import android.credentials.CreateCredentialException
import android.credentials.CreateCredentialRequest
import android.credentials.CreateCredentialResponse
import android.credentials.CredentialManager
import android.credentials.CredentialOption
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The platform passkey client: AuthPlugin built on a context hands WebAuthn request JSON to the
 * platform credential service (Android 14+) and answers the response JSON it gives back.
 */
internal object PasskeyClient {
    /** The public-key credential type and bundle keys the credential service and its providers use. */
    const val TYPE_PUBLIC_KEY_CREDENTIAL = "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL"
    /**
     * Bundle keys under which the request JSON and its subtype travel; the subtype tells providers
     * whether a create or a get is meant.
     */
    const val KEY_REQUEST_JSON = "androidx.credentials.BUNDLE_KEY_REQUEST_JSON"
    const val KEY_SUBTYPE = "androidx.credentials.BUNDLE_KEY_SUBTYPE"
    const val SUBTYPE_CREATE = "androidx.credentials.BUNDLE_VALUE_SUBTYPE_CREATE_PUBLIC_KEY_CREDENTIAL_REQUEST"
    const val SUBTYPE_GET = "androidx.credentials.BUNDLE_VALUE_SUBTYPE_GET_PUBLIC_KEY_CREDENTIAL_OPTION"
    /**
     * The key the answer JSON sits under differs by direction: registration for create,
     * authentication for get.
     */
    const val KEY_REGISTRATION_RESPONSE_JSON = "androidx.credentials.BUNDLE_KEY_REGISTRATION_RESPONSE_JSON"
    const val KEY_AUTHENTICATION_RESPONSE_JSON = "androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON"

    /**
     * The same bundle is passed as both the credential data and the candidate query data of each
     * request.
     */
    private fun requestBundle(requestJson: String, subtype: String): Bundle =
        Bundle().apply {
            putString(KEY_REQUEST_JSON, requestJson)
            putString(KEY_SUBTYPE, subtype)
        }

    /**
     * A device without the service yields null here, and the thrown SdkError becomes the method's
     * failure through runCatching.
     */
    private fun manager(context: Context): CredentialManager =
        context.getSystemService(CredentialManager::class.java)
            ?: throw SdkError("Passkeys need the platform credential service (Android 14 or later).")

    /** Makes a new credential for the creation options [requestJson]; answers the registration JSON. */
    suspend fun create(context: Context, requestJson: String): Result<String> =
        runCatching {
            val data = requestBundle(requestJson, SUBTYPE_CREATE)
            val request = CreateCredentialRequest.Builder(TYPE_PUBLIC_KEY_CREDENTIAL, data, data).build()
            // The platform's outcome is wrapped in a Result so an error resumes the coroutine
            // normally; getOrElse then rethrows it as an SdkError with the platform exception as
            // its cause.
            val response =
                suspendCancellableCoroutine { continuation ->
                    val signal = CancellationSignal()
                    // Cancelling the waiting coroutine cancels the platform request through this
                    // signal.
                    continuation.invokeOnCancellation { signal.cancel() }
                    // Runnable::run runs the callback on whatever thread the service uses to
                    // deliver it.
                    manager(context).createCredential(
                        context,
                        request,
                        signal,
                        Runnable::run,
                        object : OutcomeReceiver<CreateCredentialResponse, CreateCredentialException> {
                            override fun onResult(result: CreateCredentialResponse) = continuation.resume(Result.success(result))

                            override fun onError(error: CreateCredentialException) = continuation.resume(Result.failure(error))
                        },
                    )
                }.getOrElse { throw SdkError("Creating the passkey failed: ${it.message}", it) }
            // A response without the registration JSON fails instead of returning null.
            response.data.getString(KEY_REGISTRATION_RESPONSE_JSON)
                ?: throw SdkError("The credential service answered no registration response.")
        }

    /** Signs the challenge of the assertion options [requestJson]; answers the assertion JSON. */
    suspend fun get(context: Context, requestJson: String): Result<String> =
        runCatching {
            val data = requestBundle(requestJson, SUBTYPE_GET)
            val option = CredentialOption.Builder(TYPE_PUBLIC_KEY_CREDENTIAL, data, data).build()
            // The request's own bundle is empty; the passkey request travels only inside the
            // single option.
            val request = GetCredentialRequest.Builder(Bundle()).addCredentialOption(option).build()
            val response =
                suspendCancellableCoroutine { continuation ->
                    val signal = CancellationSignal()
                    continuation.invokeOnCancellation { signal.cancel() }
                    manager(context).getCredential(
                        context,
                        request,
                        signal,
                        Runnable::run,
                        object : OutcomeReceiver<GetCredentialResponse, GetCredentialException> {
                            override fun onResult(result: GetCredentialResponse) = continuation.resume(Result.success(result))

                            override fun onError(error: GetCredentialException) = continuation.resume(Result.failure(error))
                        },
                    )
                }.getOrElse { throw SdkError("Retrieving the passkey failed: ${it.message}", it) }
            val credential = response.credential
            // Only a public-key credential carries the authentication JSON; any other type fails
            // with that type named in the message.
            if (credential.type != TYPE_PUBLIC_KEY_CREDENTIAL) throw SdkError("The credential service answered a ${credential.type} credential.")
            credential.data.getString(KEY_AUTHENTICATION_RESPONSE_JSON)
                ?: throw SdkError("The credential service answered no authentication response.")
        }
}
