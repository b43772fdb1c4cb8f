/*
 * Runs browser OAuth. begin makes a verifier and state, asks oauth/init for the authorize URL,
 * arms the shared redirects deferred and opens the redirect activity; awaitRedirect then suspends
 * until deliver completes that deferred. Login checks the redirect and logs in itself, while link
 * stores the flow in current for a session task that reads it back through validateRedirect. begin
 * must run before awaitRedirect, and since redirects lives in the companion, deliver reaches only
 * the flow begun last.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import io.privy.sdk.oAuth.PrivyRedirectActivity
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * OAuth sign-in and linking through the browser, with PKCE: oauth/init gives the provider's
 * authorize URL for a code challenge and state; the redirect back to the app's URL scheme
 * (PrivyRedirectActivity) carries the code, which is exchanged with the code verifier.
 */
class OAuthFlow(
    private val device: PluginHost,
    @Suppress("UNUSED_PARAMETER") constants: ConstantProvider?,
    private val api: AuthApiClient,
    val authRepository: InternalAuthManager,
    val logger: Logger,
) {
    /** The start's shape: the logger stands in the second slot. */
    constructor(device: PluginHost, @Suppress("UNUSED_PARAMETER") startLogger: Logger, api: AuthApiClient, manager: InternalAuthManager, logger: Logger) :
        this(device, null as ConstantProvider?, api, manager, logger)

    private val random = SecureRandom()

    /** Where a pending flow's state would be kept between starts. */
    @JvmField val key: Preferences.Key<String> = stringPreferencesKey("oauth_state")

    /** What the redirect must carry back, and what the code is exchanged with. */
    private class Pending(val provider: OAuthProvider, val state: String, val verifier: String, val redirectUri: String)

    /**
     * Each step returns early with its failure, so no login request is sent unless the redirect
     * carried a matching state and a code.
     */
    suspend fun login(provider: OAuthProvider, appUrlScheme: String): Result<EmbeddedWalletUser> {
        val pending = begin(provider, appUrlScheme).getOrElse { return Result.failure(it) }
        val redirect = awaitRedirect().getOrElse { return Result.failure(it) }
        val data = check(pending, redirect).getOrElse { return Result.failure(it) }
        return authRepository.loginAndReturnUser(OAuthAuthRequest(data.provider, data.authorizationCode, data.codeVerifier, pending.state))
    }

    suspend fun link(provider: OAuthProvider, appUrlScheme: String): Result<EmbeddedWalletUser> {
        val pending = begin(provider, appUrlScheme).getOrElse { return Result.failure(it) }
        val redirect = awaitRedirect().getOrElse { return Result.failure(it) }
        // Set only once a redirect has arrived, just before the session task that calls
        // validateRedirect; a link that fails earlier leaves current as it was.
        current = pending
        @Suppress("UNCHECKED_CAST")
        return authRepository.withSession { session -> AuthFlowCoroutine(this, redirect, pending.state, 3).invoke(session) as Result<EmbeddedWalletUser> }
    }

    suspend fun unlink(provider: OAuthProvider, subject: String): Result<EmbeddedWalletUser> =
        authRepository.linkAccount(
            LinkAccountRequest(
                "oauth/unlink",
                buildJsonObject {
                    put("provider", provider.wireName)
                    put("subject", subject)
                },
            ),
        )

    /** The flow being linked, read back by the link tail. */
    private var current: Pending? = null

    /** The link tail's check of the redirect against the flow's state. */
    fun validateRedirect(redirect: OAuthRedirect, expectedState: String, @Suppress("UNUSED_PARAMETER") accessToken: String): Result<OAuthLinkData> {
        // Fails unless a link flow is stored and its state equals expectedState; the redirect's
        // own state is then checked again in check.
        val pending = current?.takeIf { it.state == expectedState } ?: return Result.failure(SdkError("No OAuth flow is waiting for this redirect."))
        return check(pending, redirect)
    }

    /**
     * Checks run in order: a provider error fails first, then a state that differs from the
     * flow's, then a missing code. A redirect carrying error=access_denied fails naming that
     * error, whatever its state.
     */
    private fun check(pending: Pending, redirect: OAuthRedirect): Result<OAuthLinkData> {
        val uri = redirect.uri
        uri.getQueryParameter("error")?.let { return Result.failure(SdkError("OAuth provider error: $it")) }
        if (uri.getQueryParameter("state") != pending.state) {
            return Result.failure(SdkError("OAuth redirect state does not match the flow."))
        }
        val code = uri.getQueryParameter("code") ?: return Result.failure(SdkError("OAuth redirect carries no code."))
        return Result.success(OAuthLinkData(pending.provider, code, pending.verifier, pending.redirectUri))
    }

    private suspend fun begin(provider: OAuthProvider, appUrlScheme: String): Result<Pending> {
        val verifier = token()
        // The challenge is the unpadded base64url SHA-256 of the verifier's ASCII bytes: the
        // 32-byte verifier encodes to 43 characters, and so does its 32-byte digest.
        val challenge = B64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        val state = token()
        val redirectUri = "$appUrlScheme://oauth"
        val body =
            buildJsonObject {
                put("provider", provider.wireName)
                put("redirect_to", redirectUri)
                put("code_challenge", challenge)
                put("state_code", state)
            }
        // Sent without a session; if it fails, no deferred is armed and no browser opens.
        val init = OutcomeMapper.toResult(api.request<OAuthInitResponse>(NoAuth) { api.postPublic("oauth/init", it, body) })
            .getOrElse { return Result.failure(it) }
        logger.debug("OAuth: opening the ${provider.wireName} authorize page")
        // A fresh deferred for each flow, set before the activity starts so a redirect delivered
        // at once still finds it.
        redirects = CompletableDeferred()
        withContext(Dispatchers.Main) {
            // Started on the main thread; FLAG_ACTIVITY_NEW_TASK lets the start succeed when the
            // delegate context is not an Activity.
            val context = device.delegate as Context
            context.startActivity(
                Intent(context, PrivyRedirectActivity::class.java)
                    .putExtra(PrivyRedirectActivity.EXTRA_URL, init.url)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
        return Result.success(Pending(provider, state, verifier, redirectUri))
    }

    /**
     * A cancel or error delivered by the activity stays a failure; a redirect Uri is wrapped as
     * OAuthRedirect.
     */
    private suspend fun awaitRedirect(): Result<OAuthRedirect> = redirects!!.await().map { OAuthRedirect(it) }

    private fun token(): String = B64.encodeToString(ByteArray(32).also { random.nextBytes(it) })

    companion object {
        // URL-safe and unpadded, so tokens and the challenge go into query strings unchanged.
        private val B64 = Base64.getUrlEncoder().withoutPadding()

        // Volatile so the deferred set by begin on a coroutine thread is seen by deliver on the
        // activity's thread.
        @Volatile
        private var redirects: CompletableDeferred<Result<Uri>>? = null

        /** The redirect activity hands the redirect (or the user's cancel) to the waiting flow. */
        @JvmStatic
        fun deliver(redirect: Uri?, error: Throwable?) {
            // Only the first delivery completes the deferred and later ones are ignored; with no
            // flow armed the delivery is dropped. With a null error the redirect must be non-null.
            redirects?.complete(if (error == null) Result.success(redirect!!) else Result.failure(error))
        }
    }
}

/** The redirect back to the app. */
class OAuthRedirect(val uri: Uri)

/** A checked redirect: what the code exchange sends. */
data class OAuthLinkData(val provider: OAuthProvider, val authorizationCode: String, val codeVerifier: String, val redirectUri: String)

@Serializable
data class OAuthInitResponse(val url: String)

/** Logs in with the code from the provider's redirect. */
data class OAuthAuthRequest(val provider: OAuthProvider, val authorizationCode: String, val codeVerifier: String, val state: String) : AuthRequest

/** Links the provider account the code stands for to the signed-in user. */
class OAuthLinkRequest(provider: OAuthProvider, authorizationCode: String, codeVerifier: String, redirectUri: String) :
    LinkAccountRequest(
        "oauth/link",
        buildJsonObject {
            put("provider", provider.wireName)
            put("authorization_code", authorizationCode)
            put("code_verifier", codeVerifier)
            put("redirect_to", redirectUri)
        },
    )
