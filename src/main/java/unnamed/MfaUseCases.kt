/*
 * Implements the MFA operations the app calls. Each operation checks its argument, then runs the
 * backend call inside runWithFreshSession with the current access token and turns the outcome into
 * a Result. On success it either stores the returned MFA token or reloads the user, so the caller
 * gets the updated user object. The MfaTokenRepository is the shared state: verifications write
 * it, TOTP and SMS removal read it, and passkey removal clears it. Failures are logged and
 * returned as failed Results, never thrown.
 */
package unnamed

import kotlinx.serialization.json.Json

// The user's MFA use cases as the object graph builds them (ServiceProvider case 19): TOTP
// (TotpMfa), SMS (SmsMfaManager) and passkeys (PasskeyMfa), each with its enrollment and its
// verification module. A verification stores the MFA token the backend answers, which the
// protected requests then carry.

/** The user's MFA bundle: [totp], [sms] and [passkey]. */
class MfaUseCases internal constructor(
    val totp: TotpMfa,
    val sms: SmsMfaManager,
    val passkey: PasskeyMfa,
)

/** Runs [block] on the session, refreshed when due; [block] answers a Result. */
@Suppress("UNCHECKED_CAST")
internal suspend fun InternalAuthManager.execute(block: suspend (Any?) -> Any?): Result<Any?> =
    withSession { session -> block(session) as Result<Any?> }

/** Fetches the user again and answers the updated user object. */
internal suspend fun InternalAuthManager.reloadUser(): Result<EmbeddedWalletUser> = refreshUser().map { currentUser }

/** TOTP setup as the channel reports it: the secret and the otpauth URL for authenticator apps. */
data class TotpSetup(val secret: String, val authUrl: String)

/** TOTP enrollment: a new secret, then the first code from it enrolls TOTP. */
class TotpModule internal constructor(
    private val repository: InternalAuthManager,
    private val api: PluginHost,
    private val tokenStore: MfaTokenRepository,
    @Suppress("UNUSED_PARAMETER") signerKeyStore: SignerKeyStore?,
    private val logger: Logger,
    @Suppress("UNUSED_PARAMETER") mfaManager: Lazy<*>?,
) {
    /** A new TOTP secret; the MFA token goes along when the user already has MFA. */
    suspend fun setup(): Result<TotpSetup> {
        logger.debug("TOTP MFA: Generating secret")
        // An empty stored token becomes null, so a user with no MFA yet sends null rather than ""
        // to initTotp.
        return repository.runWithFreshSession { accessToken ->
            OutcomeMapper.toResult(api.initTotp(accessToken, tokenStore.provide().ifEmpty { null }))
                .map { val init = it as TotpInitResponse; TotpSetup(init.secret, init.authUrl) }
        }
    }

    /** Enrolls TOTP with the first [code] from the secret; answers the updated user. */
    suspend fun complete(code: String?): Result<EmbeddedWalletUser> {
        // Both null and "" fail at once with IllegalArgumentException, before any session or
        // network work.
        if (code.isNullOrEmpty()) return Result.failure(IllegalArgumentException("code is required"))
        logger.debug("TOTP MFA: Completing enrollment")
        // The enrollment answer itself is dropped. On success the user is fetched again. On
        // failure the error is logged and returned as is, without a reload.
        return repository.runWithFreshSession { accessToken -> OutcomeMapper.toResult(api.sendRequest(code, accessToken)) }
            .onFailure { logger.error("TOTP MFA: Enrollment failed - ${it.message}") }
            .fold({ repository.reloadUser() }, { Result.failure<EmbeddedWalletUser>(it) })
    }
}

/**
 * Verifies the second factor for requests that need MFA: [sendMfaCode] has a code sent (SMS),
 * [submit] checks the code and keeps the MFA token the backend answers. Built on the SMS client
 * (RequestBuilder kind 18) or the TOTP client (PluginHost kind 16).
 */
class MfaCodeVerifier private constructor(
    private val repository: InternalAuthManager,
    private val sms: RequestBuilder?,
    private val totp: PluginHost?,
    private val tokenStore: MfaTokenRepository,
    private val logger: Logger,
) {
    /**
     * Sets only sms, so sendMfaCode sends a code and submit verifies through the SMS client.
     */
    internal constructor(repository: InternalAuthManager, api: RequestBuilder, tokenStore: MfaTokenRepository, logger: Logger) :
        this(repository, api, null, tokenStore, logger)

    /**
     * Sets only totp, so sendMfaCode always fails and submit verifies through the TOTP client.
     */
    internal constructor(repository: InternalAuthManager, api: PluginHost, tokenStore: MfaTokenRepository, logger: Logger) :
        this(repository, null, api, tokenStore, logger)

    /** Has a code sent to the enrolled phone. TOTP codes come from the user's app instead. */
    suspend fun sendMfaCode(): Result<Unit> {
        // Without an SMS client, no session is opened and the call fails with SdkError.
        val api = sms ?: return Result.failure(SdkError("TOTP codes come from the authenticator app; none is sent."))
        logger.debug("SMS MFA: Sending verification code")
        // The JSON the backend answers is discarded; only success or failure reaches the caller.
        return repository.runWithFreshSession { accessToken -> api.sendMfaCode(accessToken).toResult().map { } }
    }

    /** Verifies [code] and keeps the MFA token. */
    suspend fun submit(code: String?): Result<Unit> {
        // Null and "" fail before any session is opened.
        if (code.isNullOrEmpty()) return Result.failure(IllegalArgumentException("code is required"))
        logger.debug("MFA: Submitting verification code")
        return repository.runWithFreshSession { accessToken ->
            val token =
                if (sms != null) {
                    // sms is a private val, so it smart-casts to non-null inside this branch.
                    sms.verifyMfaCode(code, accessToken).toResult().map { it.token }
                } else {
                    // The !! holds because the constructors set exactly one of sms and totp, so a
                    // null sms means totp is set.
                    OutcomeMapper.toResult(totp!!.verifyMfaCode(code, accessToken)).map { (it as MfaVerifyResponse).token }
                }
            // A failed verification skips the store. mapCatching turns an exception thrown by
            // store into a failed Result instead of letting it escape.
            token.mapCatching { tokenStore.store(it) }
        }.onFailure { logger.error("MFA: Verification failed - ${it.message}") }
    }
}

/** TOTP MFA: [enrollment] (setup, complete), [verification], and removal. */
class TotpMfa internal constructor(
    val enrollment: TotpModule,
    val verification: MfaCodeVerifier,
    private val repository: InternalAuthManager,
    private val api: PluginHost,
    private val tokenStore: MfaTokenRepository,
    private val logger: Logger,
    @Suppress("UNUSED_PARAMETER") mfaManager: Lazy<*>?,
) {
    /** Removes TOTP MFA with the MFA token of a recent verification; answers the updated user. */
    suspend fun unenroll(): Result<EmbeddedWalletUser> {
        logger.debug("TOTP MFA: Starting unenrollment")
        // Sends whatever token is stored; when none is stored, provide's empty value goes out
        // unchanged, unlike setup, which swaps it for null.
        return repository.runWithFreshSession { accessToken -> OutcomeMapper.toResult(api.submitCode(accessToken, tokenStore.provide())) }
            .onFailure { logger.error("TOTP MFA: Unenrollment failed - ${it.message}") }
            .fold({ repository.reloadUser() }, { Result.failure<EmbeddedWalletUser>(it) })
    }
}

/** Removes SMS MFA with the MFA token of a recent verification; answers the updated user. */
internal suspend fun SmsMfaEnrollment.unenroll(accessToken: String): Result<EmbeddedWalletUser> =
    mfaApi.unenroll(accessToken, tokenStore.provide()).toResult().mapCatching { authRepository.reloadUser().getOrThrow() }

/** Starts enrolling [phoneNumber]: a code is sent to it. */
suspend fun SmsMfaEnrollment.start(phoneNumber: String?): Result<Any?> =
    if (phoneNumber.isNullOrEmpty()) Result.failure(IllegalArgumentException("phoneNumber is required")) else sendVerificationCode(phoneNumber)

/** The SMS enrollment lambdas of their merged group; index 11 sends the code (AuthFlowCoroutine case 5). */
class SmsCodeRequestLambda(enrollment: SmsMfaEnrollment, phoneNumber: String, @Suppress("UNUSED_PARAMETER") completion: Any?, index: Int) :
    suspend (Any?) -> Any? {
    // Only index 11 is accepted, and it maps to AuthFlowCoroutine case 5. Any other index throws
    // when the lambda is built, not when it runs.
    private val flow = AuthFlowCoroutine(enrollment, phoneNumber, null, if (index == 11) 5 else throw IllegalArgumentException("No SMS lambda $index"))

    // The session is passed straight to the flow, and the flow's answer is returned unchanged.
    override suspend fun invoke(session: Any?): Any? = flow(session)
}

/** Index 6 enrolls the phone with the code (AuthFlowCoroutine case 6). */
class SmsCodeVerifyLambda(
    enrollment: SmsMfaEnrollment,
    phoneNumber: String,
    code: String,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    index: Int,
) : suspend (Any?) -> Any? {
    /**
     * Only index 6 is accepted, and it maps to case 6, which carries both the phone number and the
     * code.
     */
    private val flow = AuthFlowCoroutine(enrollment, phoneNumber, code, if (index == 6) 6 else throw IllegalArgumentException("No SMS lambda $index"))

    override suspend fun invoke(session: Any?): Any? = flow(session)
}

/** Passkey MFA: [passkeyMfaEnroller] (which passkeys count), [verification], and removal. */
class PasskeyMfa internal constructor(
    internal val passkeyMfaEnroller: PasskeyMfaEnroller,
    val verification: PasskeyMfaVerifier,
    private val repository: InternalAuthManager,
    private val api: PasskeyMfaApi,
    private val tokenStore: MfaTokenRepository,
    private val logger: Logger,
    @Suppress("UNUSED_PARAMETER") mfaManager: Lazy<*>?,
) {
    /** Removes passkey MFA; [removeForLogin] also removes those passkeys as logins. Answers the updated user. */
    suspend fun unenroll(removeForLogin: Boolean): Result<EmbeddedWalletUser> {
        // Logged at info level, unlike the debug logs of the other operations.
        logger.info("Passkey MFA: Unenrolling (removeForLogin: $removeForLogin)")
        // Sending an empty credential list removes passkey MFA. The stored token is cleared, and
        // the user reloaded, only after the backend call succeeds.
        return repository.runWithFreshSession { accessToken -> api.enrollPasskeyMfa(emptyList(), accessToken, removeForLogin).toResult() }
            .onSuccess { tokenStore.clear() }
            .fold({ repository.reloadUser() }, { Result.failure<EmbeddedWalletUser>(it) })
    }
}

/** Verifies the second factor with a passkey: the platform signs the backend's challenge. */
class PasskeyMfaVerifier internal constructor(
    private val repository: InternalAuthManager,
    private val api: PasskeyMfaApi,
    private val tokenStore: MfaTokenRepository,
    private val client: AuthPlugin,
    private val logger: Logger,
) {
    /**
     * ignoreUnknownKeys lets the platform's assertion JSON carry fields that AssertionResponse
     * lacks. explicitNulls = false drops null options before they reach the platform.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }

    /** Signs a fresh challenge for [relyingParty] and keeps the MFA token. */
    suspend fun verify(relyingParty: String?): Result<Unit> {
        // Null and "" fail before any session is opened.
        if (relyingParty.isNullOrEmpty()) return Result.failure(IllegalArgumentException("relyingParty is required"))
        logger.debug("Passkey MFA: Verifying")
        return repository.runWithFreshSession { accessToken ->
            runCatching {
                // Each step ends in getOrThrow, so the first failure stops the chain and
                // runCatching turns it into a failed Result.
                val options = api.initPasskeyMfa(relyingParty, accessToken).toResult().getOrThrow()
                // The options go to the platform as a JSON string, and the signed assertion comes
                // back as a JSON string.
                val assertionJson = client.fetchPasskey(json.encodeToString(AssertionOptions.serializer(), options)).getOrThrow()
                val assertion = json.decodeFromString(AssertionResponse.serializer(), assertionJson)
                // The challenge from these same options is sent back along with the assertion.
                val token = api.verifyPasskeyMfa(relyingParty, options.challenge, assertion, accessToken).toResult().getOrThrow().token
                // The token is stored only after every step succeeds, so any failure leaves an
                // earlier token untouched.
                tokenStore.store(token)
            }
        }.onFailure { logger.error("Passkey MFA: Verification failed - ${it.message}") }
    }
}

// The passkey module as the channel tasks call it, with the argument the router has checked.

suspend fun PasskeyModule.login(relyingParty: String?): Result<EmbeddedWalletUser> =
    if (relyingParty.isNullOrEmpty()) Result.failure(IllegalArgumentException("relyingParty is required")) else login(relyingParty)

/**
 * Like login above, a null or empty argument fails before the call is delegated with the checked,
 * non-null value.
 */
suspend fun PasskeyModule.unlink(credentialId: String?, removeAsMfa: Boolean): Result<EmbeddedWalletUser> =
    if (credentialId.isNullOrEmpty()) Result.failure(IllegalArgumentException("credentialId is required")) else unlink(credentialId, removeAsMfa)
