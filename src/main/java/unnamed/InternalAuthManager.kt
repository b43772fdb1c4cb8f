/*
 * Keeps the SDK's auth state in step with the backend: it restores a stored session at start,
 * refreshes or logs in again when a session expires, applies the session update actions the
 * backend returns, and clears credentials when the API rejects a request. Network calls go through
 * api and refreshService, and their outcomes become Result values via OutcomeMapper. Every success
 * funnels into storeSession, which writes SignedIn to authStore and may then run the wallet
 * migration. Callers that need a usable session go through refreshCurrentSession, which reads the
 * current auth state to choose between a local expiry check, a refresh from storage, or failure.
 * logout is the one path to Unauthenticated, reached from empty storage, 4xx rejections, a null
 * custom token and the backend's clear action.
 */
package unnamed

import java.time.Clock
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * isOfflineAllowed only decides, in storeSession, whether the wallet migration runs after a
 * session is stored. The constructor is internal, so instances are built from inside this module.
 */
class InternalAuthManager internal constructor(
    private val api: AuthApiClient,
    val authStore: StateUpdater,
    private val logger: Logger,
    private val tokenVerifier: PluginHost,
    private val refreshService: AuthRefreshService,
    private val networkStatus: NetworkMonitor,
    private val isOfflineAllowed: Boolean,
    private val walletMigration: WalletMigrationHelper,
    constantProvider: ConstantProvider,
    walletMgr: EmbeddedWalletUserFactory
) {
    /**
     * Assigned only by initializeAuthState.
     */
    private var refreshJob: Job? = null;

    /**
     * SupervisorJob keeps one failed background task, such as the restore, from cancelling the
     * others in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The factory receives this manager while it is still being constructed, before later
     * initializers such as readyFlag and restoreMutex have run. Every login, link and verify hands
     * back this same instance.
     */
    private val userObject: EmbeddedWalletUser = walletMgr.create(this)
    /**
     * Read by customAccessTokenLogin each time a custom-token session is renewed. When it is null,
     * or its token is null, that path logs the user out.
     */
    var tokenProvider: TokenProvider? = null

    /** The start sets the custom access token source under this name. */
    var apiKey: TokenProvider?
        get() = tokenProvider
        set(value) {
            // apiKey has no field of its own, so setting either apiKey or tokenProvider changes
            // what customAccessTokenLogin reads.
            tokenProvider = value
        }
    /**
     * Its state flow is set true by the init block and awaited by awaitReady.
     */
    private val readyFlag = PluginHost(13)
    /**
     * Held across the whole of restoreAuthState, including the network refresh and any logout
     * inside it.
     */
    private val restoreMutex = Mutex()

    init {
        // Restore the previous session in the background; the SDK is ready once that has settled
        // the auth state. It starts on the main thread, after the start's main-thread task that
        // builds the SDK and then hands it the custom access token source, which the restore of a
        // custom-token session asks.
        scope.launch(Dispatchers.Main) {
            restoreAuthState()
            // Set after every restore outcome, whether restored, logged out or Unverified, so
            // ready means the state has been settled, not that a user is signed in.
            readyFlag.state.value = true
        }
    }

    /**
     * Suspends until the ready flag is set, then logs that the SDK is ready.
     */
    suspend fun awaitReady() {
        // Returns at once if the flag is already true; otherwise suspends until a later emission
        // is true.
        readyFlag.state.first { it == true }
        logger.debug("Privy is ready")
    }

    /**
     * Returns the current session, refreshing it first when the access token has expired.
     */
    suspend fun refreshCurrentSession(): Result<AuthSession> {
        // Only a signed-in session is checked for expiry. An unverified state is always refreshed
        // from the stored tokens.
        return when (val current = authStore.authState.value) {
            is SignedIn -> refreshIfExpired(current.session)
            is Unverified -> this.refreshSessionFromStorage()
            else -> { Result.failure(SdkError("User must be authenticated before calling refresh session.")) }
        }
    }

    /**
     * Refreshes the tokens of the current session.
     */
    suspend fun refreshSession(): Result<AuthSession> {
        // Unlike refreshCurrentSession, a signed-in session is refreshed here whether or not its
        // access token has expired.
        return when (val current = authStore.authState.value) {
            is SignedIn -> refreshTokens(current.session)
            is Unverified -> refreshSessionFromStorage()
            else -> { Result.failure(SdkError("User must be authenticated before calling refresh.")) }
        }
    }

    /**
     * Only the first value of the stored-token flow is read. When tokens exist, the refresh or
     * custom-token login they describe decides both the result and the new auth state.
     */
    suspend fun refreshSessionFromStorage(): Result<AuthSession> {
        val stored = authStore.tokenStorage.storedTokens.first()
        if (stored != null) {
            return refreshWithSession(stored)
        }
        // Without stored tokens nothing can be refreshed, so the state is forced to
        // Unauthenticated before the failure is returned.
        logout()
        return Result.failure(SdkError("User must be authenticated before calling refresh session."))
    }

    suspend fun refreshIfExpired(session: AuthSession): Result<AuthSession> {
        // Expiry is judged locally from the decoded token. An unexpired token is returned without
        // contacting the backend.
        val expired = tokenVerifier.parseJwt(session.accessToken)!!.isExpired()
        if (expired) {
            return refreshTokens(session)
        }
        return Result.success(session)
    }

    @JvmName("refreshUser") // the plain JVM name its continuation (RefreshUserContinuation) re-enters
    suspend fun refreshUser(): Result<AuthSession> {
        // Only SignedIn is accepted. Unverified fails here, whereas refreshSession would refresh
        // it from storage.
        return when (val current = authStore.authState.value) {
            is SignedIn -> fetchAndStoreUser(current.session)
            else -> return Result.failure(SdkError("User must be authenticated before calling refresh user."))
        }
    }

    /**
     * Given a signed-in session, returns it updated with the user from the backend, stored through
     * createSession.
     */
    suspend fun fetchAndStoreUser(session: AuthSession): Result<AuthSession> {
        val expired = tokenVerifier.parseJwt(session.accessToken)!!.isExpired()
        if (expired) {
            // An expired token is refreshed instead of fetching the user, and the refreshed
            // session is returned in place of the user fetch.
            return refreshTokens(session);
        }
        // The request carries the session's access token, which the check above has just found
        // unexpired.
        val outcome = api.fetchUser(session.accessToken)
        val mapResult = OutcomeMapper.toResult(outcome)
        // A failed fetch is returned as it is, and the auth state is left untouched.
        val response = mapResult.getOrElse { return Result.failure(it) }
        // A null identity token in the response keeps the session's existing one (see
        // createSession).
        val updateSession = createSession(session, response.user, response.identityToken)
        return Result.success(updateSession);
    }

    /**
     * Restores a previously stored session, unless the auth state is already known.
     */
    suspend fun restoreAuthState() {
        // The lock serialises restores. A second caller waits, then sees a determined state and
        // returns without fetching again.
        restoreMutex.withLock {
            // A state set by another path before the lock was taken, such as a completed login, is
            // left as it is.
            if (authStore.authState.value.isDetermined()) {
                logger.info("User auth state already determined. No need to restore.")
                return
            }
            // Later writes to storage are not seen by this restore, because only the first
            // emission is taken.
            val storedTokens = authStore.tokenStorage.storedTokens.first()
            if (storedTokens == null) {
                logger.debug("No prior session to restore, setting auth state to Unauthenticated.")
                // logout is used here to write Unauthenticated. It calls the logout endpoint only
                // when the previous state was SignedIn.
                logout()
                return
            }
            logger.info("Prior session exists! Attempting to restore")
            Clock.systemUTC().instant().toEpochMilli()
            // When the network monitor reports NotReady, refreshWithSession fails at once with
            // NetworkUnavailable. That failure is neither a 4xx nor a logout request, so it
            // reaches the last branch and the state becomes Unverified.
            refreshWithSession(storedTokens).fold(
                onSuccess = {
                    logger.info("Prior session successfully restored.")
                    Clock.systemUTC().instant().toEpochMilli()
                },
                onFailure = { error ->
                    if (isHttpClientError(error)) {
                        // For a rejected refresh, refreshLoginResult has already called logout.
                        // This second logout therefore finds Unauthenticated and sends no request.
                        logger.info("Privy API rejected session refresh when restoring session, clearing user credentials.")
                        val message = error.message ?: error.toString()
                        Clock.systemUTC().instant().toEpochMilli()
                        Collections.singletonMap("error", message)
                        logout()
                    } else if (error is LogoutRequestedException) {
                        // There is no logout here, because this exception comes from clearSession,
                        // which has already logged the user out.
                        logger.info("Privy backend requested session clear during restoration. User has been logged out.")
                        val message = error.message ?: error.toString()
                        Clock.systemUTC().instant().toEpochMilli()
                        Collections.singletonMap("error", message)
                    } else {
                        logger.info(
                            """
                                Session restoration failed, but not from Privy API rejection.
                                Updating auth state to AuthenticatedUnverified, and will not
                                clear user credentials.
                                Error: $error
                            """.trimIndent()
                        )
                        val message = error.message ?: error.toString()
                        Clock.systemUTC().instant().toEpochMilli()
                        Collections.singletonMap("error", message)
                        // Network errors, 5xx responses and other non-4xx failures keep the stored
                        // credentials so a later refresh can confirm the session.
                        authStore.updateAuthState(Unverified)
                    }
                },
            )
        }
    }

    @JvmName("refreshSession") // the one-session refresh its continuation (ShadowContinuation) re-enters
    suspend fun refreshTokens(session: AuthSession): Result<AuthSession> {
        // A NotReady network state fails the refresh at once, with no request and no change to the
        // auth state.
        return when (networkStatus.currentState()) {
            is SessionState.NotReady -> {
                Result.failure(NetworkUnavailable)
            }
            else -> when (session.loginMethod) {
                AuthMethod.CUSTOM_ACCESS_TOKEN -> {
                    // Sessions from a custom access token are renewed by logging in again with a
                    // token from tokenProvider, not through the refresh endpoint.
                    customAccessTokenLogin();
                }
                else -> {
                    // The refresh service gets only the access token, the refresh token and the
                    // login method. The identity token travels in the fallback tokens that
                    // refreshWithTokens builds.
                    refreshWithTokens(
                        session.accessToken,
                        session.refreshToken,
                        session.loginMethod,
                        session.identityToken,
                    );
                }
            }
        }
    }

    /**
     * refreshLoginResult either applies the returned session update or handles the failure, which
     * includes logging out on a 4xx status.
     */
    suspend fun loginUser(request: AuthRequest): Result<AuthSession> {
        val outcome = api.login(request)
        val mapResult = OutcomeMapper.toResult(outcome)
        mapResult.onFailure { logger.debug("Login failed, error: $it") }
        // No fallback tokens are passed, so an 'ignore' response must carry an access token itself
        // or the login fails.
        return refreshLoginResult(mapResult, null);
    }

    suspend fun loginAndReturnUser(request: AuthRequest): Result<EmbeddedWalletUser> {
        // On success this returns the single user object created at construction, not a
        // per-login value.
        return loginUser(request).map { userObject }
    }

    /**
     * Applies the session update action returned by the backend.
     */
    suspend fun applySessionUpdate(
        update: AuthUpdate,
        fallbackTokens: StoredTokens?,
    ): Result<AuthSession> {
        // ClearSessionUpdate always clears the session. Both other actions require a non-null user and
        // fail without storing anything when it is missing.
        return when (val action = update.action) {
            is ClearSessionUpdate -> clearSession()
            is UpdateWithTokens -> {
                val user = update.user
                if (user == null) {
                    logger.error("Privy backend returned a null user for a non-clear session update action.")
                    Result.failure(SdkError("Privy backend returned a null user for a non-clear session update action."));
                }
                else {
                    // Fallback tokens, present when the update comes from a refresh, fill in any
                    // token that the 'ignore' action leaves null.
                    ignoreSessionUpdate(
                        user,
                        action.accessToken,
                        action.refreshToken,
                        action.identityToken,
                        fallbackTokens,
                        update.loginMethod,
                    );
                }
            }
            is SetTokensUpdate -> {
                val user = update.user
                if (user == null) {
                    logger.error("Privy backend returned a null user for a non-clear session update action.")
                    Result.failure(SdkError("Privy backend returned a null user for a non-clear session update action."));
                }
                else {
                    // A 'set' action replaces every token with those in the action. No existing or
                    // fallback token is consulted.
                    setSession(
                        user,
                        action.tokens,
                        update.loginMethod,
                    );
                }
            }
        }
    }

    /**
     * A failure is returned even though the backend call succeeded. Callers such as
     * restoreAuthState see LogoutRequestedException and do not log out again.
     */
    suspend fun clearSession(): Result<AuthSession> {
        logger.info("Session action 'clear': logging user out.")
        logout()
        return Result.failure(
            LogoutRequestedException("Authenticate was successful, but Privy backend requested this user be logged out."),
        )
    }

    /**
     * Logs in with the token from [tokenProvider]; logs the user out when it returns null.
     */
    suspend fun customAccessTokenLogin(): Result<AuthSession> {
        // getToken is asked again on every renewal. With no provider set, the safe call yields
        // null and the branch below logs out.
        val customToken = tokenProvider?.getToken()
        return if (customToken != null) {
            val request = CustomAccessToken(customToken)
            // This goes through loginUser, so a 4xx on this login also logs out, via
            // refreshLoginResult.
            loginUser(request = request)
        } else {
            val message = "Custom access token from tokenProvider null. Logging user out."
            logger.info(message)
            logout()
            Result.failure(SdkError(message))
        }
    }

    /**
     * Mirrors refreshTokens but takes stored tokens, so restoreAuthState and
     * refreshSessionFromStorage can refresh without a SignedIn state.
     */
    suspend fun refreshWithSession(tokens: StoredTokens): Result<AuthSession> {
        return when (networkStatus.currentState()) {
            is SessionState.NotReady -> {
                Result.failure(NetworkUnavailable)
            }
            else -> when (tokens.loginMethod) {
                AuthMethod.CUSTOM_ACCESS_TOKEN -> {
                    customAccessTokenLogin();
                }
                else -> {
                    refreshWithTokens(
                        tokens.accessToken,
                        tokens.refreshToken,
                        tokens.loginMethod,
                        tokens.identityToken,
                    );
                }
            }
        }
    }

    suspend fun refreshWithTokens(
        accessToken: String,
        refreshToken: String,
        loginMethod: AuthMethod,
        identityToken: String?,
    ): Result<AuthSession> {
        // coroutineScope runs the refresh in a child scope that completes before its outcome is
        // mapped. An exception thrown inside it propagates out of this function.
        val outcome = coroutineScope {
            refreshService.refreshSession(accessToken, refreshToken, loginMethod)
        }
        val mapResult = OutcomeMapper.toResult(outcome)
        // The tokens used for the refresh are passed as the fallback, so an 'ignore' response
        // without fresh tokens keeps them.
        return refreshLoginResult(
            mapResult,
            StoredTokens(accessToken, refreshToken, loginMethod, identityToken),
        )
    }

    /**
     * Runs [action] with the current session, refreshing it first when needed.
     */
    suspend fun <T> withSession(action: SessionAction<T>): Result<T> {
        // The action never runs when no usable session can be obtained, and the refresh failure is
        // returned instead.
        val session = refreshCurrentSession().getOrElse { return Result.failure(it) }
        // The action gets the session that refreshCurrentSession returned, which may have just
        // been refreshed and stored.
        return action.execute(session)
    }

    /**
     * Runs [block] with the access token of a usable session, refreshing it first when needed.
     */
    suspend fun <T> runWithFreshSession(block: suspend (String) -> Result<T>): Result<T> {
        // Not through a SessionAction lambda: Kotlin boxes a Result that a suspend fun interface
        // method returns a second time.
        val session = refreshCurrentSession().getOrElse { return Result.failure(it) }
        // block receives only the access token string; the user and the other tokens are not
        // passed.
        return block(session.accessToken)
    }

    /** The one user object, whose views follow the live auth state. */
    val user: EmbeddedWalletUser get() = userObject
    /**
     * user and currentUser return the same instance created at construction.
     */
    val currentUser: EmbeddedWalletUser get() = userObject

    /**
     * fetchUser and refreshLinkedAccounts both delegate to refreshUser. Both therefore require
     * SignedIn, and both may return a refreshed session instead of a fetched user.
     */
    suspend fun fetchUser(): Result<AuthSession> = refreshUser()

    suspend fun refreshLinkedAccounts(): Result<AuthSession> = refreshUser()

    /**
     * Applies a successful auth response; on failure logs the user out only when the API rejected
     * the request with a 4xx status.
     */
    suspend fun refreshLoginResult(result: Result<AuthUpdate>, storedTokens: StoredTokens?): Result<AuthSession> {
        // A success passes the update and the fallback tokens to applySessionUpdate. A failure is
        // first checked for an account transfer, which is returned without a logout even when its
        // status is 4xx, because that check comes first.
        return result.fold(
            onSuccess = { applySessionUpdate(it, storedTokens) },
            onFailure = { e ->
                val transferError = toAccountTransferError(e)
                if (transferError != null) {
                    logger.debug("Account transfer required during authentication.")
                    Result.failure(transferError)
                } else {
                    // Only a 4xx status from the API clears credentials. Any other failure is
                    // returned with the session left in place.
                    if (!isHttpClientError(e)) {
                        val cause = e.cause
                        logger.info(
                            """
                    Auth request failed, but not because Privy API returned a 401.
                    Bubbling error up without clearing user credentials.
                    Error: $e
                    Cause: $cause
                """.trimIndent()
                        )
                    } else {
                        // isHttpClientError has just matched, so e is an ApiException and the cast
                        // yields a value here.
                        val apiError = e as? ApiException
                        val code = apiError?.code
                        val errorCode = apiError?.errorResponse?.errorCode
                        logger.error("Privy API rejected auth request (HTTP $code, code=$errorCode), logging user out.")
                        logout()
                    }
                    // Both branches return the original exception, not a wrapped one.
                    Result.failure(e)
                }
            },
        )
    }

    /**
     * Sets the auth state to unauthenticated and, when a session existed, calls the logout endpoint.
     */
    suspend fun logout() {
        // The previous state is read before it is overwritten, so the logout endpoint still
        // receives the old access token.
        val previous = authStore.authState.value
        // The state becomes Unauthenticated before the network call. A failed logout request is
        // only logged and never restores the session.
        authStore.updateAuthState(Unauthenticated)
        // Only a SignedIn previous state has an access token to send. Unverified and every other
        // state end here with no request.
        when (previous) {
            is SignedIn -> {
                logger.debug("Calling /sessions/logout")
                // Only a Failure outcome is acted on, and it is only logged.
                val result = api.logout(previous.session.accessToken)
                if (result is ApiOutcome.Failure) {
                    logger.error("Failed to call /sessions/logout: $result")
                }
            }
            else -> {
                return Unit;
            }
        }
    }

    /**
     * On success, the linked user replaces the session's user and the session is stored, which may
     * run the wallet migration. The tokens stay as refreshCurrentSession returned them.
     */
    suspend fun linkAccount(request: LinkAccountRequest): Result<EmbeddedWalletUser> {
        val session = refreshCurrentSession().getOrElse { return Result.failure(it) }
        val outcome = api.linkAccount(request, session.accessToken)
        return OutcomeMapper.toResult(outcome).map { user ->
            storeSession(session.copy(user = user))
            userObject
        }
    }

    /**
     * Follows the same path as linkAccount but calls api.authenticate, so the backend's
     * account-transfer rejection can surface here.
     */
    suspend fun verifyAccount(request: LinkAccountRequest): Result<EmbeddedWalletUser> {
        val session = refreshCurrentSession().getOrElse { return Result.failure(it) }
        val outcome = api.authenticate(request, session.accessToken)
        val mapResult = OutcomeMapper.toResult(outcome)

        // An account-transfer error replaces the original failure. Every other failure is returned
        // unchanged by the map below.
        mapResult.onFailure { error: Throwable ->
            val apiError: AccountTransferError? = toAccountTransferError(error)
            if (apiError != null) {
                return Result.failure(apiError)
            }
        }

        return mapResult.map { user ->
            storeSession(session.copy(user = user))
            userObject
        }
    }

    /**
     * Refreshes the session if needed, builds the change request from the currently linked
     * contact, sends it, and stores the user the API returns.
     */
    suspend fun updateContactInfo(newContact: AuthRequest): Result<Unit> {
        val current = refreshCurrentSession().getOrElse { return Result.failure(it) }

        val contactInfo: Result<ContactInfo> = when (newContact) {
            is EmailAuthRequest -> {
                // The first linked email is taken as the address being replaced. The request fails
                // before any API call when none is linked.
                val email = current.user.linkedAccounts.filterIsInstance<EmailAccount>().firstOrNull()?.emailAddress

                if (email != null)
                {
                    Result.success(EmailContactInfo(email, newContact.email, newContact.code))
                } else {
                    Result.failure(SdkError("User must have an existing email linked to update it."))
                }
            }
            is SmsAuthRequest -> {
                // As with email, only the first linked SMS account is taken as the number being
                // replaced.
                val phoneNumber = current.user.linkedAccounts.filterIsInstance<SmsAccount>().firstOrNull()?.phoneNumber

                if (phoneNumber != null){
                    Result.success(PhoneContactInfo(phoneNumber, newContact.phoneNumber, newContact.code))
                } else {
                    Result.failure(SdkError("User must have an existing phone number linked to update it."))
                }
            }
            else -> Result.failure(SdkError("Email address not specified."))
        }
        // A missing linked contact, or a request that is neither email nor SMS, stops here before
        // any API call.
        val request = contactInfo.getOrElse { return Result.failure(it) }

        // The request is authorised with the session's access token, which refreshCurrentSession
        // may have just renewed.
        val outcome = api.updateContact(request, current.accessToken)
        val mapResult = OutcomeMapper.toResult(outcome)
        // The result maps to Unit because storeSession returns Unit. The session's tokens are
        // kept, and only the user changes.
        return mapResult.map { sessionResult ->
            val session = current.copy(
                user = sessionResult,
            );
            storeSession(session)
        }
    }

    /**
     * Stores the session as signed in and, unless [isOfflineAllowed], runs the wallet migration.
     */
    suspend fun storeSession(session: AuthSession) {
        // The state is written before the migration, so the migration and the refreshUser it may
        // trigger see the new session as SignedIn.
        authStore.updateAuthState(SignedIn(session))
        // When isOfflineAllowed is true, the state is stored but the migration never runs.
        if (isOfflineAllowed) {
            return
        }
        // The migration's Result is dropped, so a failed migration does not fail storeSession or
        // any of its callers.
        runWalletMigration()
    }

    suspend fun runWalletMigration(): Result<Unit> {
        // After a completed migration, with or without an error, the user is fetched again. The
        // result of refreshUser is ignored. It stores the session again, which re-enters
        // runWalletMigration.
        return when (val migration = walletMigration.migrate()) {
            MigrationCompleted -> {
                refreshUser()
                Result.success(Unit)
            }
            is MigrationPartiallyFailed -> {
                refreshUser()
                Result.failure(migration.error)
            }
            // No user fetch happens and the auth state does not change on this path.
            MigrationNotNeeded -> Result.success(Unit)
            is MigrationFailed -> Result.failure(migration.error)
        }
    }

    suspend fun createSession(current: AuthSession, user: ApiUser, identityToken: String?): AuthSession {
        // copy keeps the tokens and login method. For example, with identityToken null and
        // current.identityToken "id1", the stored session keeps "id1"; with identityToken "id2" it
        // stores "id2".
        val session = current.copy(user = user, identityToken = identityToken ?: current.identityToken)
        storeSession(session)
        return session
    }

    // Keeps the existing tokens wherever the response carries no fresh ones.
    suspend fun ignoreSessionUpdate(
        user: ApiUser,
        freshAccessToken: String?,
        freshRefreshToken: String?,
        freshIdentityToken: String?,
        fallbackTokens: StoredTokens?,
        loginMethod: AuthMethod
    ): Result<AuthSession> {
        // Only whether each token is present is logged, never the token values.
        logger.debug("Session action 'ignore': freshAccessToken=${freshAccessToken != null}, freshRefreshToken=${freshRefreshToken != null}, freshIdentityToken=${freshIdentityToken != null}")

        // The response's token takes precedence, and the fallback session's token is used only
        // when the response has none.
        val accessToken = freshAccessToken ?: fallbackTokens?.accessToken;

        if (accessToken == null) {
            logger.error("Cannot restore session: no access token available from response or existing session.")
            return Result.failure(SdkError("Cannot restore session: no access token available."));
        }

        // Refresh token precedence: response, then the current signed-in session, then storage,
        // then the fallback session. For example, a response without a refresh token while signed
        // in with "r1" keeps "r1".
        val storedRefreshToken: String? = when(val authState = authStore.authState.value) {
           is SignedIn -> {
               authState.session?.refreshToken
           }
           else -> null
       } ?: authStore.tokenStorage.storedTokens.first()?.refreshToken

        // For example, with no fresh refresh token, no SignedIn session and no stored tokens, a
        // fallback of "r0" is used. With all four null, the update fails below.
        val finalRefreshToken = freshRefreshToken ?: storedRefreshToken ?: fallbackTokens?.refreshToken;

        if (finalRefreshToken == null) {
            logger.error("Cannot restore session: no refresh token available from response or existing session.")
            return Result.failure(SdkError("Cannot restore session: no refresh token available."));
        }

        // The identity token is not looked up in the auth state or storage, only in the response
        // and the fallback session.
        val finalIdentityToken = freshIdentityToken ?: fallbackTokens?.identityToken;
        // loginMethod comes from the backend update, not from the fallback tokens.
        val result = AuthSession(
            user = user,
            accessToken = accessToken,
            refreshToken = finalRefreshToken,
            identityToken = finalIdentityToken,
            loginMethod = loginMethod
        )
        // The session is stored only after both tokens are found, so either early failure above
        // leaves the auth state unchanged.
        storeSession(result);

        logger.debug("Ignore: session updated.")
        return Result.success(result);
    }

    @JvmName("setSession") // the plain JVM name its continuation (SuspendResumeContinuation) re-enters
    suspend fun setSession(user: ApiUser, tokens: SessionTokens, loginMethod: AuthMethod): Result<AuthSession> {
        logger.debug("Session action 'set': storing new session tokens.");

        val session = AuthSession(
            user = user,
            accessToken = tokens.accessToken,
            refreshToken = tokens.refreshToken,
            identityToken = tokens.identityToken,
            loginMethod = loginMethod
        );
        // Unlike ignoreSessionUpdate, this neither reads the auth state nor reads storage before
        // storing.
        storeSession(session);

        return Result.success(session);
    }

    companion object {
        /**
         * restoreAuthState and refreshLoginResult use this to decide whether to clear credentials.
         */
        fun isHttpClientError(error: Throwable): Boolean {
            val apiError = error as? ApiException;
            val code = apiError?.code;
            // Inclusive range: 401 and 499 count, 500 does not. A failure that is not an
            // ApiException never counts.
            return code != null && code in 400..499;
        }

        /**
         * Sets the auth state from stored tokens without contacting the backend.
         */
        suspend fun initializeAuthState(manager: InternalAuthManager) {
            // Only storage is consulted here. No request is made before the state is set.
            if (manager.authStore.tokenStorage.storedTokens.first() == null) {
                // With nothing stored, no refresh job is launched on this path, and refreshJob
                // keeps its previous value.
                manager.logger.info("No prior session -- setting auth state to Unauthenticated")
                manager.logout()
                return;
            }

            manager.logger.info("A prior user session exists, but Privy can't verify the authenticated state of the user\nuntil network connectivity is restored. The auth state will remain \"AuthenticatedUnverified\" until\nconnectivity is restored, at which point, Privy will automatically attempt to confirm\nthe user's authenticated state.\n\nAlternatively, you may call Privy.onNetworkRestored once you determine network is restored.")
            manager.authStore.updateAuthState(Unverified)
            // refreshSession sees Unverified and so refreshes from storage. The job is kept in
            // refreshJob, which is assigned only here.
            manager.refreshJob = manager.scope.launch { manager.refreshSession() }
        }

        /**
         * refreshLoginResult and verifyAccount use this. It returns null for any throwable that is
         * not an ApiException with an error response.
         */
        fun toAccountTransferError(e: Throwable): AccountTransferError?{
            val apiError = e as? ApiException
            val errorResponse = apiError?.errorResponse ?: return null;

            // All four conditions must hold. The error code, data, action and details gate the
            // result, but none of their values are carried into the error.
            if (errorResponse.errorCode != "account_transfer_required") {
                return null;
            }

            if (errorResponse.data == null) {
                return null;
            }

            // The checks run in order, so the details check is reached only after the code, data
            // and action checks have passed.
            if (errorResponse.data!!.action == null) {
                return null;
            }

            if (errorResponse.data!!.details == null) {
                return null;
            }

            return AccountTransferError("Account transfer required");
        }
    }

}
