/*
 * Both calls compute the answer first, then deliver a response or typed exception through the
 * executor.
 */
package authenticator

import android.content.Context
import android.credentials.CreateCredentialException
import android.credentials.CreateCredentialRequest
import android.credentials.CreateCredentialResponse
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the platform credential service with a passkey provider on the device (not SDK
 * code): a Robolectric shadow of [CredentialManager], registered by the host or a test with
 * `@Config(shadows = [ShadowCredentialManager::class])`. Public-key credential requests go to the
 * [SoftwareAuthenticator]; the caller's origin is the app's, "android:apk-key-hash:" with a hash
 * that stands for its signing certificate (here, of its package name).
 */
@Implements(value = CredentialManager::class, minSdk = 34)
class ShadowCredentialManager {
    /**
     * The cancellation signal is ignored here, while the platform lets it cancel a pending
     * request; the work also runs on the calling thread, and only the result goes through the
     * executor.
     */
    @Implementation
    fun createCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<CreateCredentialResponse, CreateCredentialException>,
    ) {
        val answer =
            runCatching {
                if (request.type != TYPE_PUBLIC_KEY_CREDENTIAL) throw SoftwareAuthenticator.NoCredential("No provider for ${request.type}")
                val json = request.credentialData.getString(KEY_REQUEST_JSON) ?: throw IllegalArgumentException("No request JSON")
                SoftwareAuthenticator.create(json, originOf(context))
            }
        executor.execute {
            answer.fold(
                { callback.onResult(CreateCredentialResponse(Bundle().apply { putString(KEY_REGISTRATION_RESPONSE_JSON, it) })) },
                {
                    val type = if (it is SoftwareAuthenticator.NoCredential) CreateCredentialException.TYPE_NO_CREATE_OPTIONS else CreateCredentialException.TYPE_UNKNOWN
                    callback.onError(CreateCredentialException(type, it.message))
                },
            )
        }
    }

    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val answer =
            runCatching {
                // Only the first public-key option is used; options of other types are dropped
                // instead of going to their providers.
                val option =
                    request.credentialOptions.firstOrNull { it.type == TYPE_PUBLIC_KEY_CREDENTIAL }
                        ?: throw SoftwareAuthenticator.NoCredential("No public-key credential option")
                val json = option.credentialRetrievalData.getString(KEY_REQUEST_JSON) ?: throw IllegalArgumentException("No request JSON")
                SoftwareAuthenticator.get(json, originOf(context))
            }
        executor.execute {
            answer.fold(
                {
                    val data = Bundle().apply { putString(KEY_AUTHENTICATION_RESPONSE_JSON, it) }
                    callback.onResult(GetCredentialResponse(Credential(TYPE_PUBLIC_KEY_CREDENTIAL, data)))
                },
                {
                    val type = if (it is SoftwareAuthenticator.NoCredential) GetCredentialException.TYPE_NO_CREDENTIAL else GetCredentialException.TYPE_UNKNOWN
                    callback.onError(GetCredentialException(type, it.message))
                },
            )
        }
    }

    companion object {
        const val TYPE_PUBLIC_KEY_CREDENTIAL = "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL"
        const val KEY_REQUEST_JSON = "androidx.credentials.BUNDLE_KEY_REQUEST_JSON"
        const val KEY_REGISTRATION_RESPONSE_JSON = "androidx.credentials.BUNDLE_KEY_REGISTRATION_RESPONSE_JSON"
        const val KEY_AUTHENTICATION_RESPONSE_JSON = "androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON"

        /** The origin the platform reports for calls from the app with [context]. */
        fun originOf(context: Context): String =
            "android:apk-key-hash:" +
                Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(context.packageName.toByteArray()))
    }
}
